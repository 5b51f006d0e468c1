/*
 * Declares what the inbox presenter asks of its screen: the texts and colours it sets, the list
 * refresh and the delete-all dialog. It also covers the show/hide and enable/disable pairs for the
 * empty state, opening the message viewer, and loading the banner.
 */
package com.fennenex.core.messages.presenter;

import com.fennenex.core.messages.model.Message;
import com.fennenex.presenter.BaseView;

import java.util.List;

public interface MessagesView extends BaseView {
    void setSectionTitle(String sectionTitle);

    void setDeleteAllButtonText(String text);

    void setUnreadMessagesText(String unreadMessages);

    void setUnreadMessagesTextColor(int color);

    void setItemColor(int color);

    void refreshMessages(List<Message> messages);

    void launchMessageViewer(Message message);

    void showDeleteAllMessagesDialog(String title, String message, String okBtLabel, String cancelBtLabel);

    void showMessagesList();

    void hideMessagesList();

    void enableDeleteAllButton();

    void disableDeleteAllButton();

    void showNoMessagesLabel();

    void hideNoMessagesLabel();

    void setNoMessagesText(String text);

    void loadAd();
}
