/*
 * Shows the user's message inbox as a passive view driven by MessagesPresenter. onCreateView
 * inflates the layout and binds the widgets. onActivityCreated then builds the RecyclerView
 * adapter, creates the presenter, attaches this fragment as its view, initializes it and wires the
 * delete-all button. After that, the presenter pushes titles, texts, colors, visibility and the
 * message list through the MessagesView methods. Row taps from MessagesAdapter, the delete-all
 * button, its confirm dialog and EventBus events are all forwarded back to the presenter.
 */
package com.fennenex.core.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.ads.model.AdAction;
import com.fennenex.ads.model.AdLocation;
import com.fennenex.busevents.UpdateBanner;
import com.fennenex.busevents.ads.OnAdAction;
import com.fennenex.busevents.messages.OnDeleteMessage;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.dialogs.DialogBuilderImpl;
import com.fennenex.core.dialogs.DialogType;
import com.fennenex.core.dialogs.dialogbuilder.BasicBuilder;
import com.fennenex.core.messages.adapter.MessagesAdapter;
import com.fennenex.core.messages.messageview.MessageViewer;
import com.fennenex.core.messages.model.Message;
import com.fennenex.core.messages.presenter.MessagesPresenter;
import com.fennenex.core.messages.presenter.MessagesPresenterImpl;
import com.fennenex.core.messages.presenter.MessagesView;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.lib.core.Views;
import com.fennenex.view.FMBanner;
import com.fennenex.view.button.Button;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Messages extends CommonFragment implements MessagesView, MessagesAdapter.Callback {
    // View
    private Views vw;
    private Button btDeleteAll;
    private TextView tvSectionTitle;
    private TextView tvUnreadMessages;
    private TextView tvNoMessages;
    private RecyclerView recyclerView;
    /**
     * Created in initRecyclerView; refreshMessages and setItemColor write through it, so that step
     * must run before either is called.
     */
    private MessagesAdapter messagesAdapter;

    // Presenter
    private MessagesPresenter presenter;

    public static Messages newInstance() {
        return new Messages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.messages, container, false);
        vw = new Views(v);
        bindViews();
        return v;
    }

    /**
     * Methods from {@link CommonFragment}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        // The adapter already exists at this point, so any list or color update the presenter
        // makes during initialize has an adapter to reach.
        presenter = new MessagesPresenterImpl();
        presenter.setView(this);
        presenter.initialize();
        hookListeners();
    }

    private void initRecyclerView() {
        messagesAdapter = new MessagesAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getCustomContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(messagesAdapter);
    }

    /**
     * Perform setup for click listeners.
     */
    private void hookListeners() {
        hookDeleteAllListener();
    }

    /**
     * Wire delete all button with its click listener.
     */
    private void hookDeleteAllListener() {
        btDeleteAll.setOnClickListener(view -> presenter.onDeleteAllButtonClick());
    }

    /**
     * Initializes all views for this fragment.
     * All bindings are expected to be called here.
     */
    private void bindViews() {
        // Runs from onCreateView, so these fields are set before onActivityCreated creates the
        // presenter.
        btDeleteAll = (Button) vw.get(R.id.messages_bt_delete_all);
        tvSectionTitle = (TextView) vw.get(R.id.cabecera_02_tv_seccion);
        tvUnreadMessages = (TextView) vw.get(R.id.messages_tv_unread_messages);
        recyclerView = (RecyclerView) vw.get(R.id.messages_rv);
        tvNoMessages = (TextView) vw.get(R.id.messages_tv_no_messages);
    }

    /**
     * Methods from {@link MessagesView}
     */
    @Override
    public void setSectionTitle(String sectionTitle) {
        tvSectionTitle.setText(sectionTitle);
    }

    @Override
    public void setDeleteAllButtonText(String text) {
        btDeleteAll.setText(text);
    }

    @Override
    public void setUnreadMessagesText(String unreadMessages) {
        tvUnreadMessages.setText(unreadMessages);
    }

    @Override
    public void refreshMessages(List<Message> messages) {
        messagesAdapter.refresh(messages);
    }

    /**
     * Methods from {@link MessagesAdapter.Callback}
     */
    @Override
    public void onMessageClick(Message message) {
        presenter.onMessageClick(message);
    }

    @Override
    public void onDeleteMessageButtonClick(Message message) {
        // Row delete taps and OnDeleteMessage events both end in this same presenter method.
        presenter.onDeleteMessageButtonClick(message);
    }

    @Override
    public void setUnreadMessagesTextColor(int color) {
        tvUnreadMessages.setTextColor(color);
    }

    @Override
    public void setItemColor(int color) {
        messagesAdapter.setItemColor(color);
    }

    @Override
    public void launchMessageViewer(Message message) {
        // Swaps the host's content to a viewer for this single message.
        miInterfaz.cambiarDeFragment(MessageViewer.newInstance(message));
    }

    /**
     * Callback invoked when a message delete is required.
     *
     * @param onDeleteMessage Object that hold the {@link Message} object required to perform deletion.
     */
    public void onEventMainThread(OnDeleteMessage onDeleteMessage) {
        // Under EventBus's method-name convention this handler is delivered on the main thread; a
        // delete requested elsewhere takes the same presenter path as a row's delete button.
        presenter.onDeleteMessageButtonClick(onDeleteMessage.getMessage());
    }

    public void onEvent(UpdateBanner updateBanner) {
        // A plain onEvent handler runs on the posting thread, so the presenter's banner update is
        // not guaranteed to run on the main thread.
        presenter.onEventUpdateBanner();
    }

    @Override
    public void showDeleteAllMessagesDialog(String title, String message, String okBtLabel, String cancelBtLabel) {
        // Show confirm dialog
        DialogBuilderImpl dialogBuilder = new DialogBuilderImpl(miInterfaz);
        BasicBuilder builder = dialogBuilder.getBuilder(DialogType.BASIC);
        builder.setTitle(title);
        builder.setMessage(message);
        // OK dismisses the dialog before the presenter deletes, then posts the ad action; the
        // cancel button is given no listener of its own.
        builder.setOKButton(okBtLabel, view -> {
            builder.dismiss();
            presenter.onDeleteAllDialogOkButtonClick();

            // If user has confirmed the messages delete, post the related ad action
            EventBus.getDefault().post(new OnAdAction(AdAction.DELETE_MESSAGE));
        });
        builder.setCancelButton(cancelBtLabel, null);
        builder.show();
    }

    @Override
    public void showMessagesList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMessagesList() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void enableDeleteAllButton() {
        btDeleteAll.setAlpha(1f);
        btDeleteAll.setEnabled(true);
    }

    @Override
    public void disableDeleteAllButton() {
        // Half alpha gives a visible cue in addition to setEnabled(false); enableDeleteAllButton
        // restores full alpha.
        btDeleteAll.setAlpha(.5f);
        btDeleteAll.setEnabled(false);
    }

    @Override
    public void hideNoMessagesLabel() {
        tvNoMessages.setVisibility(View.GONE);
    }

    @Override
    public void showNoMessagesLabel() {
        tvNoMessages.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNoMessagesText(String text) {
        tvNoMessages.setText(text);
    }

    @Override
    public void loadAd() {
        // No banner loads while a tutorial sequence is unfinished, and none loads when the layout
        // has no adview.
        if (TutorialManager.getInstance().hasUndoneSequence())
            return;

        FMBanner banner = (FMBanner) vw.get(R.id.adview);
        if (banner == null)
            return;

        banner.loadAd(AdLocation.MESSAGES);
    }

    @Override
    public boolean isFullScreenFragment() {
        return false;
    }
}
