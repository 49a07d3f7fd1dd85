/*
 * Base for chat message cells. Each subclass supplies a container view id, a layout and own/other
 * stub ids, and onBind uses them to reuse or inflate the container and show the side that matches
 * whether the message is mine. onBind then calls initializeViews on the inner view and then
 * bindCellDataToView, so subclasses look up views before filling them. Click handling is left to
 * subclasses, which reach selection and the action popup through onCellSelected and
 * showActionPopupWindow.
 */
package com.norrador.ggtalk.chat.view.cell;

import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.view.activity.BaseChatScreenActivity;
import com.norrador.ggtalk.database.model.Message;

public abstract class Cell implements View.OnClickListener, View.OnLongClickListener {

    public Message messagePart;
    public int clusterItemId;
    public int clusterHeadItemId;
    /**
     * onCellSelected does not change this field itself; it passes the flipped value to the
     * listener.
     */
    public boolean selected;
    public boolean clusterTail;
    public boolean timeHeader;
    private CellSelectedListener cellSelectedListener;

    Cell(Message messagePart) {
        this.messagePart = messagePart;
    }

    public void setCellSelectedListener(CellSelectedListener cellSelectedListener) {
        this.cellSelectedListener = cellSelectedListener;
    }

    @IdRes
    public abstract int getCellId();

    @LayoutRes
    public abstract int getCellLayout();

    @IdRes
    public abstract int getOwnStubId();

    @IdRes
    public abstract int getOtherStubId();

    @IdRes
    public abstract int getOwnStubIdInflated();

    @IdRes
    public abstract int getOtherStubIdInflated();

    /**
     * Called on each bind, before the data is bound
     *
     * @param cell view where data items from {@code <stub/>} view are placed
     */
    public abstract void initializeViews(View cell);

    /**
     * Called for each time cell is rebound for data change
     */
    public abstract void bindCellDataToView();

    public void onAttach() {

    }

    public void onDetach() {

    }

    @CallSuper
    public View onBind(ViewGroup parent) {
        // Returns null when there is no message, so callers must handle a null view.
        if (messagePart == null) return null;
        ViewStub viewStub;
        // An existing container with the cell id in the parent is reused. Inflating with
        // attachToRoot false leaves adding the view to the caller.
        View cell = parent.findViewById(getCellId());
        if (cell == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            cell = inflater.inflate(getCellLayout(), parent, false);
        }
        viewStub = cell.findViewById(messagePart.isMine() ? getOwnStubId() : getOtherStubId());
        View cellInner;
        // A ViewStub is replaced by its inflated view on inflate. A missing stub therefore means
        // this side was inflated earlier and only needs to be shown again.
        if (viewStub == null) {
            cellInner = cell.findViewById(messagePart.isMine() ? getOwnStubIdInflated() : getOtherStubIdInflated());
            cellInner.setVisibility(View.VISIBLE);
        } else {
            cellInner = viewStub.inflate();
        }

        // If the opposite stub is still present, it was never inflated and stays invisible. If it
        // is gone, its inflated view is hidden, so a reused container shows only one side.
        viewStub = cell.findViewById(messagePart.isMine() ? getOtherStubId() : getOwnStubId());
        if (viewStub == null) {
            cell.findViewById(messagePart.isMine() ? getOtherStubIdInflated() : getOwnStubIdInflated()).setVisibility(View.GONE);
        }

        // Order matters: views must be found before data is written to them.
        initializeViews(cellInner);
        bindCellDataToView();
        return cell;
    }

    @CallSuper
    public void onCellSelected() {
        if (cellSelectedListener != null) {
            // Sends the opposite of the current selected flag; for example, an unselected cell
            // reports true.
            cellSelectedListener.onCellSelected(clusterItemId, !selected);
        }
    }

    public interface CellSelectedListener {
        void onCellSelected(int itemId, boolean selected);
    }

    @CallSuper
    void showActionPopupWindow() {
        // No popup appears unless the most recent activity is a chat screen.
        if (App.getInstance().getLastActivity() instanceof BaseChatScreenActivity) {
            ((BaseChatScreenActivity) App.getInstance().getLastActivity()).showActionPopupWindow(messagePart);
        }
    }

}
