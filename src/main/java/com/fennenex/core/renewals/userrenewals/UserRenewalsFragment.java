/*
 * Lists the user's players whose contracts can be renewed, using a layer pattern: the real layout
 * lives in a miInterfaz layer keyed by safeLayoutId, while the fragment returns an empty view.
 * onActivityCreated builds the RecyclerView adapter, then the presenter, hooks the close,
 * swipe-refresh and four position-filter buttons to the presenter, and calls
 * presenter.initialize(). Row actions go from the adapter's Callback through this fragment to the
 * presenter. The view methods below let the presenter fill texts, toggle filter icons and the
 * loading spinner, refresh the list, show a toast or open RenewalShowFragment for a player.
 */
package com.fennenex.core.renewals.userrenewals;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.renewals.renewalshow.RenewalShowFragment;
import com.fennenex.core.renewals.userrenewals.adapter.UserRenewalsAdapter;
import com.fennenex.core.renewals.userrenewals.presenter.UserRenewalsFragmentPresenter;
import com.fennenex.core.renewals.userrenewals.presenter.UserRenewalsFragmentPresenterImpl;
import com.fennenex.core.renewals.userrenewals.presenter.UserRenewalsFragmentView;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.lib.data.LayoutIds;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserRenewalsFragment extends CommonFragment implements UserRenewalsFragmentView, UserRenewalsAdapter.Callback {

    @NonNull
    public static UserRenewalsFragment newInstance() {
        return new UserRenewalsFragment();
    }

    /**
     * Id given to the layer inflated in onCreateView and used to find or remove that layer.
     */
    private int safeLayoutId;

    private UserRenewalsFragmentViewHolder viewHolder;
    private UserRenewalsFragmentPresenter presenter;
    /**
     * Created in initializeAdapter and fed by refreshPlayers.
     */
    private UserRenewalsAdapter adapter;

    @Override
    public boolean isFullScreenFragment() {
        // True while the layer from onCreateView is still registered.
        return miInterfaz.getLayerById(safeLayoutId) != null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        safeLayoutId = LayoutIds.getInstance().getSafeLayoutId(R.layout.userrenewals);
        View view = inflater.inflate(R.layout.userrenewals, container, false);
        view.setId(safeLayoutId);
        viewHolder = new UserRenewalsFragmentViewHolder(view);
        // The list layout is shown as a miInterfaz layer, and the fragment's own view is the empty
        // layout below.
        miInterfaz.setLayer(view);
        return inflater.inflate(R.layout.vacio, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeFragment();
        presenter.initialize();
    }

    private void initializeFragment() {
        // The adapter is built before the presenter, so it exists before presenter.initialize()
        // runs in onActivityCreated.
        initializeAdapter();
        initializePresenter();
    }

    private void initializeAdapter() {
        // Without an activity nothing is set up: no adapter, layout manager or divider is
        // attached.
        if (getActivity() == null)
            return;

        adapter = new UserRenewalsAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Dividers follow the layout manager's vertical orientation, so they are drawn between
        // rows, using basic_item_divider in place of the default drawable.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        ((DividerItemDecoration) itemDecoration).setDrawable(getResources().getDrawable(R.drawable.basic_item_divider));

        viewHolder.recyclerView.addItemDecoration(itemDecoration);
        viewHolder.recyclerView.setLayoutManager(layoutManager);
        viewHolder.recyclerView.setAdapter(adapter);
    }

    private void initializePresenter() {
        presenter = new UserRenewalsFragmentPresenterImpl();
        presenter.setView(this);
        hookListener();
    }

    private void hookListener() {
        viewHolder.ivClose.setOnClickListener(v -> presenter.onCloseButtonClick());
        viewHolder.swipeRefreshLayout.setOnRefreshListener(() -> presenter.onSwipeRefresh());
        // Each filter button has its own presenter callback, and the icons change only through the
        // setFilter...Enabled/Disabled methods below.
        viewHolder.ivFilterDefense.setOnClickListener(v -> presenter.onFilterDefenseButtonClick());
        viewHolder.ivFilterCenter.setOnClickListener(v -> presenter.onFilterCenterButtonClick());
        viewHolder.ivFilterForward.setOnClickListener(v -> presenter.onFilterForwardButtonClick());
        viewHolder.ivFilterGuard.setOnClickListener(v -> presenter.onFilterGuardButtonClick());
    }

    @Override
    public void onDestroyView() {
        // The layer is removed before the view is torn down, so lookups by safeLayoutId no longer
        // find it.
        miInterfaz.removeLayerById(safeLayoutId);
        super.onDestroyView();
    }

    @Override
    public void loadBackgroundColor(@ColorInt int color) {
        viewHolder.vBackground.setBackgroundColor(color);
    }

    @Override
    public void loadShieldImage(@NonNull String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.ivShield);
    }

    @Override
    public void setTitleText(@NonNull String title) {
        viewHolder.tvTitle.setText(title);
    }

    @Override
    public void setAccDaysText(@NonNull String text) {
        viewHolder.tvAccDays.setText(text);
    }

    @Override
    public void setAccDaysValue(@NonNull String text) {
        viewHolder.tvAccDaysValue.setText(text);
    }

    @Override
    public void closeFragment() {
        miInterfaz.finishFragment();
    }

    @Override
    public void showLoading() {
        // Pull-to-refresh and presenter-driven loading share this one SwipeRefreshLayout spinner.
        viewHolder.swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        viewHolder.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setFilterDefenseEnabled() {
        // Enabled and disabled states only swap between each tab's _on and _off drawable.
        viewHolder.ivFilterDefense.setImageResource(R.drawable.tab_df_on);
    }

    @Override
    public void setFilterDefenseDisabled() {
        viewHolder.ivFilterDefense.setImageResource(R.drawable.tab_df_off);
    }

    @Override
    public void setFilterCenterEnabled() {
        viewHolder.ivFilterCenter.setImageResource(R.drawable.tab_md_on);
    }

    @Override
    public void setFilterCenterDisabled() {
        viewHolder.ivFilterCenter.setImageResource(R.drawable.tab_md_off);
    }

    @Override
    public void setFilterForwardEnabled() {
        viewHolder.ivFilterForward.setImageResource(R.drawable.tab_fw_on);
    }

    @Override
    public void setFilterForwardDisabled() {
        viewHolder.ivFilterForward.setImageResource(R.drawable.tab_fw_off);
    }

    @Override
    public void setFilterGuardEnabled() {
        viewHolder.ivFilterGuard.setImageResource(R.drawable.tab_gk_on);
    }

    @Override
    public void setFilterGuardDisabled() {
        viewHolder.ivFilterGuard.setImageResource(R.drawable.tab_gk_off);
    }

    /**
     * Adapter callback; the row's chosen days are passed on to the presenter.
     */
    @Override
    public void onRenegotiateButtonClick(int days, Footballer player) {
        presenter.onRenegotiateButtonClick(days, player);
    }

    @Override
    public void launchRenewalShow(Footballer player) {
        // The player travels in the new fragment's arguments, as stored by
        // RenewalShowFragment.newInstance.
        miInterfaz.cambiarDeFragment(RenewalShowFragment.newInstance(player));
    }

    @Override
    public void refreshPlayers(List<Footballer> footballers) {
        // Requires initializeAdapter to have created the adapter.
        adapter.refreshPlayers(footballers);
    }

    /**
     * Styles the toast's own text view in place rather than supplying a custom layout.
     */
    @Override
    public void showSuccessRenewedMessage(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        // A text toast has no view from API 30 on, so it is given the TextView that it would hold.
        View view = new TextView(getContext());
        view.setId(android.R.id.message);
        ((TextView) view).setText(message);
        toast.setView(view);

        // The custom background goes on that TextView because it is the toast's whole view.
        view.setBackgroundResource(R.drawable.renewals_toast_background);

        //Gets the TextView from the Toast so it can be edited
        TextView text = view.findViewById(android.R.id.message);

        // findViewById above returns the same TextView, because a view matches its own id; 8dp is
        // then converted to pixels for this screen's density, so a density of 2.0 gives px = 16
        // and pxHalf = 8, which means 16 px of padding left and right and 8 px top and bottom.
        float dps = 8;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
        int pxHalf = px/2;

        text.setPadding(px, pxHalf, px, pxHalf);
        // Text color given as ARGB with full alpha.
        text.setTextColor(0xff333333);

        toast.show();
    }

    @Override
    public void showNoPlayerToRenewal() {
        viewHolder.tvNoPlayers.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoPlayerToRenewal() {
        // GONE, unlike INVISIBLE, also frees the label's layout space.
        viewHolder.tvNoPlayers.setVisibility(View.GONE);
    }

    @Override
    public void setNoPlayerToRenewalText(String text) {
        viewHolder.tvNoPlayers.setText(text);
    }
}
