/*
 * Declares the inbox presenter's calls: setView, then initialize, then the user actions and a
 * banner event.
 */
package com.fennenex.core.messages.presenter;

import com.fennenex.core.messages.model.Message;

public interface MessagesPresenter {
    void setView(MessagesView view);

    void initialize();

    void onDeleteAllButtonClick();

    void onDeleteAllDialogOkButtonClick();

    void onMessageClick(Message message);

    void onDeleteMessageButtonClick(Message message);

    void onEventUpdateBanner();
}
