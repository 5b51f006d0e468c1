/*
 * Finds, once, every view of the user renewals screen from its root: background, close control,
 * shield, four position filter buttons, title, and the accumulated-days label and value. It also
 * finds the empty-list text and the swipe-to-refresh wrapper around the player list.
 */
package com.fennenex.core.renewals.userrenewals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennenex.core.R;

/**
 * Views of the userrenewals layer.
 */
class UserRenewalsFragmentViewHolder {

    /**
     * ivClose is typed as View, not ImageView, so only View methods are available on it without a
     * cast.
     */
    final View vBackground, ivClose;
    final ImageView ivShield, ivFilterDefense, ivFilterCenter, ivFilterForward, ivFilterGuard;
    final TextView tvTitle, tvAccDays, tvAccDaysValue, tvNoPlayers;
    final SwipeRefreshLayout swipeRefreshLayout;
    final RecyclerView recyclerView;

    /**
     * Every id must exist under the given root; findViewById returns null for a missing one, and
     * that field stays null.
     */
    UserRenewalsFragmentViewHolder(View root) {
        vBackground = root.findViewById(R.id.userrenewals_v_background);
        ivClose = root.findViewById(R.id.userrenewals_iv_close);
        ivShield = root.findViewById(R.id.userrenewals_iv_shield);
        ivFilterDefense = root.findViewById(R.id.userrenewals_iv_filter_defense);
        ivFilterCenter = root.findViewById(R.id.userrenewals_iv_filter_center);
        ivFilterForward = root.findViewById(R.id.userrenewals_iv_filter_forward);
        ivFilterGuard = root.findViewById(R.id.userrenewals_iv_filter_guard);
        tvTitle = root.findViewById(R.id.userrenewals_tv_title);
        tvAccDays = root.findViewById(R.id.userrenewals_tv_acc_days);
        tvAccDaysValue = root.findViewById(R.id.userrenewals_tv_acc_days_value);
        tvNoPlayers = root.findViewById(R.id.userrenewals_tv_no_players);
        swipeRefreshLayout = root.findViewById(R.id.userrenewals_srl);
        recyclerView = root.findViewById(R.id.userrenewals_rv);
    }
}
