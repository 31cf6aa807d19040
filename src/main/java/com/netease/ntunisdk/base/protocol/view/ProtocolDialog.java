/*
 * Shows protocol text, parsed as HTML, in a dialog sized to the screen, and splits it into pages
 * that fit the content view, turned with left and right arrow buttons. show resets the paging
 * state, builds the view and window, then displays the dialog. Paging is set up on the first
 * pre-draw, once the content view has been measured: the paint, view size, page count and first
 * page are computed then. Pages are built lazily and in order by createTextPage, which appends
 * each one to mPageList and advances mPositionOfCurPageFirstChar. prePage reuses cached pages,
 * while nextPage builds any page not yet cached. The accept, reject and confirm buttons each
 * dismiss the dialog; accept also saves the confirmation for the uid, and reject ends the process.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.R;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

import java.util.ArrayList;

public class ProtocolDialog implements View.OnClickListener {

    private static final String TAG = "UniSDK-protocol-dialog";

    /**
     * Size in dp; initTextPage scales it by display density, so at density 2.0 the paint draws at
     * 28px.
     */
    private static final int TEXT_PAINT_SIZE = 14;

    /**
     * Measured size of the content view in pixels, read once on the first pre-draw; every page
     * layout wraps to this width and is cut to this height.
     */
    private int mTextViewWidth;
    private int mTextViewHeight;

    private Activity mActivity;
    private Dialog mDialog;
    private String mUid;

    private ProtocolContentView mContentTextView;
    private TextView mPageTextView;
    private ImageView mLeftPageBtn;
    private ImageView mRightPageBtn;

    private CharSequence mContentText;
    private int mContentTextLength;

    /**
     * Keeps paging setup to a single run, because the pre-draw listener fires on every draw.
     */
    private boolean mInitPageFlag;

    /**
     * mCurPage is 1-based, so page n is cached at index n-1 of mPageList.
     */
    private int mTotalPage;
    private int mCurPage;
    private ArrayList<StaticLayout> mPageList;

    /**
     * Character offset in mContentText where the next page to be built starts; it only moves
     * forward as pages are appended.
     */
    private int mPositionOfCurPageFirstChar;

    private TextPaint mTextPaint;

    public ProtocolDialog(Activity ctx, String uid) {
        mActivity = ctx;
        mUid = uid;
    }

    /**
     * Null or empty text shows nothing and creates no dialog; otherwise the page number and start
     * offset are reset before the view is built.
     */
    public void show(String protocolText, boolean isShowConfirmBtn) {
        if (!TextUtils.isEmpty(protocolText)) {
            mContentText = Html.fromHtml(protocolText.trim());
            mContentTextLength = mContentText.length();
            mCurPage = 1;
            mPositionOfCurPageFirstChar = 0;
            initDialogView(isShowConfirmBtn);
            setDialogWindowAttributes();
            mDialog.show();
        }
    }

    @SuppressLint("InflateParams")
    private void initDialogView(boolean isShowConfirmBtn) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.unisdk_protocol_view, null);
        mContentTextView = (ProtocolContentView) layout.findViewById(R.id.unisdk_protocol_tv);
        mContentTextView.setDialog(this);
        // The view has no size until it is laid out, so paging waits for the pre-draw callback,
        // when the measured width and height are available; returning true lets the draw go ahead.
        ViewTreeObserver observer = mContentTextView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initTextPage();
                return true;
            }
        });

        mPageTextView = (TextView) layout.findViewById(R.id.unisdk_protocol_page_tv);
        mLeftPageBtn = (ImageView) layout.findViewById(R.id.unisdk_protocol_left_btn);
        mLeftPageBtn.setOnClickListener(this);
        mRightPageBtn = (ImageView) layout.findViewById(R.id.unisdk_protocol_right_btn);
        mRightPageBtn.setOnClickListener(this);
        // With isShowConfirmBtn, a single confirm button replaces accept and reject; confirm only
        // dismisses, while accept also records the uid's confirmation.
        if (isShowConfirmBtn) {
            layout.findViewById(R.id.unisdk_protocol_accept_btn).setVisibility(View.GONE);
            layout.findViewById(R.id.unisdk_protocol_reject_btn).setVisibility(View.GONE);
            Button button = (Button) layout.findViewById(R.id.unisdk_protocol_confirm_btn);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        } else {
            layout.findViewById(R.id.unisdk_protocol_confirm_btn).setVisibility(View.GONE);
            Button confirmButton = (Button) layout.findViewById(R.id.unisdk_protocol_accept_btn);
            Button exitButton = (Button) layout.findViewById(R.id.unisdk_protocol_reject_btn);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(this);
        }

        mDialog = new Dialog(mActivity, R.style.unisdk_protocol_dialog);
        mDialog.setContentView(layout);
    }

    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int width = d.getWidth();
        int height = d.getHeight();
        UniSdkUtils.i(TAG, String.format("screenWidth = %d,screenHeight = %d", width, height));
        // Landscape (width >= height) gets 65% of the width by 85% of the height, and portrait the
        // reverse; for example, a 1920x1080 screen gives a 1248x918 window.
        if (width >= height) {
            params.width = (int) (width * 0.65);
            params.height = (int) (height * 0.85);
        } else {
            params.width = (int) (width * 0.85);
            params.height = (int) (height * 0.65);
        }
        window.setAttributes(params);
    }

    private void initTextPage() {
        if (!mInitPageFlag) {
            mInitPageFlag = true;
            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            float density = mActivity.getResources().getDisplayMetrics().density;
            mTextPaint.density = density;
            mTextPaint.setTextSize(TEXT_PAINT_SIZE * density);
            mTextViewWidth = mContentTextView.getMeasuredWidth();
            mTextViewHeight = mContentTextView.getMeasuredHeight();
            UniSdkUtils.i(TAG, String.format("mTextViewWidth = %d,mTextViewHeight = %d", mTextViewWidth, mTextViewHeight));
            calculateTotalPage();
            updatePageText();

            // The capacity is the estimated page count; only the first page is built and shown
            // now, and later pages are built as nextPage reaches them.
            mPageList = new ArrayList<StaticLayout>(mTotalPage);
            mContentTextView.setLayout(createTextPage());
        }
    }

    private void calculateTotalPage() {
        // Lays out the whole text at the view width only to measure its total pixel height.
        StaticLayout totalLayout = new StaticLayout(mContentText, mTextPaint, mTextViewWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        // Integer division gives 0 only when the text is shorter than one view, e.g. 250px of text
        // in a 300px view; text exactly one view tall gives 1 and takes the estimate below.
        int originalTotalPage = totalLayout.getHeight() / mTextViewHeight;
        if (originalTotalPage == 0) {
            mTotalPage = 1;
            // only one page, disable the next page button.
            mRightPageBtn.setImageResource(R.drawable.unisdk_protocol_right_white);
            mRightPageBtn.setClickable(false);
        } else {
            // The text takes 1000 / 300 = 3.33 views, plus up to one line lost at the foot of each:
            // with 20px lines, 3.33 + 20 * 3.33 / 300 = 3.56, which rounds up to 4 pages.
            float everyLineHeight = totalLayout.getHeight() * 1.0f / totalLayout.getLineCount();
            float textPages = totalLayout.getHeight() * 1.0f / mTextViewHeight;
            mTotalPage = (int) Math.ceil(textPages + everyLineHeight * textPages / mTextViewHeight);
            UniSdkUtils.i(TAG, "mTotalPages ==== " + mTotalPage);
        }
    }

    private void updatePageText() {
        // Shows the current page over the total, e.g. "2/4".
        mPageTextView.setText(mCurPage + "/" + mTotalPage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.unisdk_protocol_left_btn == id) {
            prePage();
        } else if (R.id.unisdk_protocol_right_btn == id) {
            nextPage();
        } else if (R.id.unisdk_protocol_confirm_btn == id) {
            mDialog.dismiss();
        } else if (R.id.unisdk_protocol_reject_btn == id) {
            // Dismisses and then kills this app's own process, without saving any confirmation.
            mDialog.dismiss();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (R.id.unisdk_protocol_accept_btn == id) {
            mDialog.dismiss();
            // Persists that this uid accepted, through ProtocolProvider.
            ProtocolProvider.saveConfirmByUid(mActivity, mUid);
        }
    }

    /**
     * Steps back one page and does nothing on page 1. Earlier pages were all built in order, so
     * the cached layout is normally present; on any exception the view keeps its current layout.
     */
    public void prePage() {
        if (mCurPage == 1) {
            return;
        }

        mCurPage--;
        updatePageText();
        StaticLayout page = null;
        try {
            page = mPageList.get(mCurPage - 1);
        } catch (Exception e) {
            page = null;
        }
        if (page != null) {
            mContentTextView.setLayout(page);
        }
        // Arriving at page 1 greys out and disables the left arrow; arriving at the second-to-last
        // page re-enables the right arrow, which is disabled only on the last page.
        if (mCurPage == 1) {
            mLeftPageBtn.setImageResource(R.drawable.unisdk_protocol_left_white);
            mLeftPageBtn.setClickable(false);
        }
        if (mCurPage == mTotalPage - 1) {
            mRightPageBtn.setImageResource(R.drawable.unisdk_protocol_right);
            mRightPageBtn.setClickable(true);
        }
    }

    /**
     * Advances one page and does nothing on the last page. A page not yet cached makes get throw
     * IndexOutOfBoundsException; it is then built by createTextPage, which appends it at index
     * mCurPage-1 because pages are created one at a time in order.
     */
    public void nextPage() {
        if (mCurPage == mTotalPage) {
            return;
        }
        mCurPage++;
        updatePageText();

        StaticLayout page = null;
        try {
            page = mPageList.get(mCurPage - 1);
        } catch (IndexOutOfBoundsException e) {
            // make new page.
            page = createTextPage();
        } catch (Exception e) {
            page = null;
        }

        // createTextPage returns null once the whole text has been paged, and the view then keeps
        // showing the previous layout.
        if (page != null) {
            mContentTextView.setLayout(page);
        }
        // Reaching the last page disables the right arrow; reaching page 2 re-enables the left
        // arrow, which was disabled on page 1.
        if (mCurPage == mTotalPage) {
            mRightPageBtn.setImageResource(R.drawable.unisdk_protocol_right_white);
            mRightPageBtn.setClickable(false);
        }
        if (mCurPage == 2) {
            mLeftPageBtn.setImageResource(R.drawable.unisdk_protocol_left);
            mLeftPageBtn.setClickable(true);
        }
    }

    /**
     * Builds the next page from mPositionOfCurPageFirstChar: it lays out the rest of the text,
     * keeps the lines that fit within the view height, caches the page and advances the offset. It
     * adds nothing and returns null when the offset has reached the text length.
     */
    private StaticLayout createTextPage() {
        StaticLayout page = null;
        if (mPositionOfCurPageFirstChar < mContentTextLength) {
            int numberOfCharInPage;
            CharSequence unshowWholeText = mContentText;
            if (mPositionOfCurPageFirstChar > 0) {
                unshowWholeText = mContentText.subSequence(mPositionOfCurPageFirstChar,
                        mContentTextLength);
            }
            StaticLayout unshowWholeLayout = new StaticLayout(unshowWholeText, mTextPaint,
                    mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            // When the rest fits the view, every line of it is on this page.
            int pageLine = unshowWholeLayout.getHeight() <= mTextViewHeight ? unshowWholeLayout.getLineCount()
                    : unshowWholeLayout.getLineForVertical(mTextViewHeight);
            // The end offset of the last kept line is relative to unshowWholeText, which begins at
            // this page's first character, so it equals the number of characters on the page.
            numberOfCharInPage = unshowWholeLayout.getLineEnd(pageLine - 1);
            CharSequence subSequence = mContentText.subSequence(mPositionOfCurPageFirstChar,
                    mPositionOfCurPageFirstChar + numberOfCharInPage);
            // Lays out just this page's characters again, so the page draws from its own top.
            page = new StaticLayout(subSequence, mTextPaint, mTextViewWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            mPageList.add(page);
            mPositionOfCurPageFirstChar += numberOfCharInPage;
        }
        return page;
    }
}
