/*
 * Callbacks SpamDialog2 fires when its ad is shown, opened or closed.
 */
package net.ralnolin.ourspam;

public interface OnSpamActionListener {

    void onShow();

    void onOpen();

    void onClose();
}
