/*
 * Binds a text message to a bubble-shaped TextView. initializeViews treats the whole cell view as
 * the TextView and registers this cell for clicks and long clicks. bindCellDataToView sets the
 * text and picks a background from the sender and the message's place in a run of consecutive
 * messages. The inherited cluster fields and the public roundTop and roundBottom flags decide that
 * place. Own messages are also dimmed by send state.
 */
package com.norrador.ggtalk.chat.view.cell;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.database.model.Message;

public class TextCell extends Cell {

    private TextView tvMessage;

    /**
     * Both flags are set from outside and force rounded top or bottom corners, so they must be set
     * before bindCellDataToView.
     */
    public boolean roundBottom, roundTop;

    public TextCell(Message messagePart) {
        super(messagePart);
    }

    @Override
    public void initializeViews(View cellView) {
        tvMessage = (TextView) cellView;
        tvMessage.setOnClickListener(this);
        tvMessage.setOnLongClickListener(this);
    }

    @Override
    public void bindCellDataToView() {
        setMessage();
        if (messagePart.isMine()) {
            setOwnCellData();
        } else {
            setOtherCellData();
        }

    }

    @SuppressLint("SwitchIntDef")
    private void setOwnCellData() {

        // Since && binds tighter than ||, the fully rounded shape applies when a head is also the
        // tail or has roundBottom, when a tail has roundTop, or when both flags are set. For
        // example, a head with clusterTail, roundTop and roundBottom all false gets the head
        // shape, and a middle message with only clusterTail gets the tail shape.
        if (clusterHeadItemId == clusterItemId && clusterTail ||
                clusterHeadItemId == clusterItemId && roundBottom ||
                (clusterTail && roundTop) ||
                (roundTop && roundBottom)) {
       tvMessage.setBackgroundResource(R.drawable.bg_cell_text_own_head_round);
        }else if(clusterHeadItemId == clusterItemId || roundTop) {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_own_head);
        } else if (clusterTail || roundBottom) {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_own_tail);
        } else {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_own);
        }
        // PENDING and FAILED dim and disable the bubble. Every other state restores it.
        switch (messagePart.getState()) {
            case Message.State.PENDING:
            case Message.State.FAILED:
                tvMessage.setEnabled(false);
                tvMessage.setAlpha(0.54f);
                break;
            default:
                tvMessage.setEnabled(true);
                tvMessage.setAlpha(1.0f);
                break;
        }
    }

    private void setOtherCellData() {
        // The shape rules match setOwnCellData but use the other-sender drawables, and no
        // state-based dimming is applied.
        if (clusterHeadItemId == clusterItemId && clusterTail ||
                clusterHeadItemId == clusterItemId && roundBottom ||
                (clusterTail && roundTop) ||
                (roundTop && roundBottom)) {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_other_head_round);
        }else if(clusterHeadItemId == clusterItemId || roundTop) {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_other_head);
        } else if (clusterTail || roundBottom) {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_other_tail);
        } else {
            tvMessage.setBackgroundResource(R.drawable.bg_cell_text_other);
        }

    }

    private void setMessage() {
        tvMessage.setText(messagePart.getBody());
    }

    @Override
    public void onClick(View v) {
        // Only clicks whose view id is one of the two inflated text layout ids select the cell.
        // The listener sits on cellView, so cellView must carry one of those ids.
        switch (v.getId()) {
            case R.id.inflatedIdCellTextLayoutOther:
            case R.id.inflatedIdCellTextLayoutOwn:
                onCellSelected();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.inflatedIdCellTextLayoutOther:
            case R.id.inflatedIdCellTextLayoutOwn:
                showActionPopupWindow();
                // Returning true consumes the long click, so no click follows it.
                return true;

            default:
                return false;
        }
    }

    @Override
    public int getCellId() {
        return R.id.cell_text;
    }

    @Override
    public int getCellLayout() {
        return R.layout.cell_text;
    }

    @Override
    public int getOtherStubId() {
        return R.id.cellTextLayoutOther;
    }

    @Override
    public int getOtherStubIdInflated() {
        return R.id.inflatedIdCellTextLayoutOther;
    }

    @Override
    public int getOwnStubId() {
        return R.id.cellTextLayoutOwn;
    }

    @Override
    public int getOwnStubIdInflated() {
        return R.id.inflatedIdCellTextLayoutOwn;
    }
}
