/*
 * Runs the inbox screen: initialize fills the labels and loads the list, and each user action
 * sends one request to a Messages endpoint. Each request runs on the thread executor and posts the
 * given message's id, if there is one. It then reads the full list from datos.mensajes in the
 * answer. The parsed list goes back on the main thread to onMessagesLoaded, which counts unread
 * messages and switches between the list and the empty label. setView must be called before
 * initialize, since every screen update goes through the stored view.
 */
package com.fennenex.core.messages.presenter;

import com.fennenex.core.messages.model.Message;
import com.fennenex.data.Lang;
import com.fennenex.executor.InteractorImpl;
import com.fennenex.executor.MainThread;
import com.fennenex.executor.MainThreadImpl;
import com.fennenex.presenter.BasePresenterImpl;
import com.fennenex.tools.Functions;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the inbox: every Messages endpoint answers with the whole list, which is shown again.
 */
public class MessagesPresenterImpl extends BasePresenterImpl implements MessagesPresenter {

    /**
     * Colour of the unread counter when nothing is unread, given as an opaque ARGB value with
     * alpha 0xff.
     */
    private static final int READ_COLOR = 0xff888888;

    private MessagesView view;
    /**
     * Hands parsed results and the banner reload back to the main thread from whatever thread they
     * arrive on.
     */
    private final MainThread mainThread = new MainThreadImpl();

    @Override
    public void setView(MessagesView view) {
        super.setView(view);
        this.view = view;
    }

    @Override
    public void initialize() {
        view.setSectionTitle(Lang.get("mensajes", "titulo"));
        view.setDeleteAllButtonText(Lang.get("mensajes", "borrar_todos"));
        view.setNoMessagesText(Lang.get("mensajes", "no_mensajes"));
        view.setItemColor(Functions.getPersonalizedColor(view.getCustomContext()));
        view.loadAd();
        // No id is sent here; the answer carries the whole list, which onMessagesLoaded then
        // shows.
        request("Messages/getMessages", null);
    }

    @Override
    public void onDeleteAllButtonClick() {
        view.showDeleteAllMessagesDialog(Lang.get("mensajes", "borrar_todos"),
                Lang.get("mensajes", "borrar_todos_pregunta"), Lang.get("comun", "btn_aceptar"),
                Lang.get("comun", "btn_cancelar"));
    }

    @Override
    public void onDeleteAllDialogOkButtonClick() {
        // The answer to deleteAll is read as a list like any other, so an empty datos.mensajes
        // switches the screen to its empty state.
        request("Messages/deleteAll", null);
    }

    @Override
    public void onMessageClick(Message message) {
        // Only unread messages are marked read on the server. The viewer opens at once without
        // waiting, and the refreshed list arrives later through onMessagesLoaded.
        if (!message.isRead())
            request("Messages/read", message);
        view.launchMessageViewer(message);
    }

    @Override
    public void onDeleteMessageButtonClick(Message message) {
        request("Messages/delete", message);
    }

    @Override
    public void onEventUpdateBanner() {
        // The event may come on any thread; the banner is loaded on the main one.
        mainThread.post(view::loadAd);
    }

    /**
     * Runs on the main thread. Example: three messages with leido 1, 0, 0 give unread 2. The
     * no_leidos text then has $$$ replaced by 2 and takes the personalized colour; with 0 unread
     * it takes READ_COLOR.
     */
    private void onMessagesLoaded(List<Message> messages) {
        int unread = 0;
        for (Message message : messages)
            if (!message.isRead())
                unread++;
        view.setUnreadMessagesText(Lang.get("mensajes", "no_leidos").replace("$$$", String.valueOf(unread)));
        view.setUnreadMessagesTextColor(unread > 0 ? Functions.getPersonalizedColor(view.getCustomContext()) : READ_COLOR);
        view.refreshMessages(messages);
        // An empty list hides the list, shows the no-messages label and disables the delete-all
        // button; a non-empty list reverses all three.
        if (messages.isEmpty()) {
            view.hideMessagesList();
            view.showNoMessagesLabel();
            view.disableDeleteAllButton();
        } else {
            view.showMessagesList();
            view.hideNoMessagesLabel();
            view.enableDeleteAllButton();
        }
    }

    /**
     * A new request object is built for each call, so overlapping calls each keep their own
     * endpoint and post data.
     */
    private void request(String endpoint, Message message) {
        new MessagesRequest(endpoint, message).execute();
    }

    /**
     * One call to a Messages endpoint; the message, if any, is sent as its id.
     */
    private class MessagesRequest extends InteractorImpl {
        private final String endpoint;
        /**
         * Stays empty when no message is given, so getMessages and deleteAll send no fields.
         */
        private final Map<String, String> postData = new HashMap<>();

        MessagesRequest(String endpoint, Message message) {
            this.endpoint = endpoint;
            if (message != null)
                postData.put("id", String.valueOf(message.getId()));
        }

        void execute() {
            // The presenter is set as the base class's callback before the request is handed to
            // the thread executor.
            super.callback = MessagesPresenterImpl.this;
            threadExecutor.run(this);
        }

        @Override
        public void run() {
            // A null answer from connect ends the request without touching the view.
            final JSONObject json = connect(endpoint, postData);
            if (json == null)
                return;
            try {
                // A missing datos object or mensajes array throws JSONException, which is reported
                // as a connection error with its message.
                final String messages = json.getJSONObject("datos").getJSONArray("mensajes").toString();
                final List<Message> list = gson.fromJson(messages, new TypeToken<List<Message>>(){}.getType());
                // The list is parsed on the worker thread but shown only through the main thread.
                mainThread.post(() -> onMessagesLoaded(list));
            } catch (JSONException e) {
                notifyOnConnectionError(e.getMessage());
            }
        }
    }
}
