package com.taldelor.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldelor.musicroom.R;
import com.taldelor.util.Logger;

/**
 * Fragment基类
 */
public abstract class TitleBaseFragment<T extends BasePresenter> extends BaseFragment<T> {
    public static final String TAG = "TitleBaseFragment";

    /**
     * Argument keys read in setArguments; values given under other keys are ignored.
     */
    public static final String KEY_SP_TITLE = "_title";
    public static final String KEY_SP_LEFT_VISIABLE = "_has_back";
    public static final String KEY_SP_TITLEBAR_WHITE = "_titlebar_white";
    public static final String KEY_SP_EMPTY_TEXT = "_empty_text";
    private String mTitle = "";
    private boolean mLeftVisiable = true;
    private boolean mTitleBarWhite = false;
    private String mEmptyText="";

    private View mEmptyView;

    /**
     * Reads the title, back button visibility, white title bar flag and empty text from the arguments.
     *
     * @param args Bundle to store in to the arguments
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // With null arguments the defaults stay: no title, back button shown, title bar not white,
        // layout's empty text.
        if (args == null) {
            return;
        }
        mTitle = args.getString(KEY_SP_TITLE, "");
        mLeftVisiable = args.getBoolean(KEY_SP_LEFT_VISIABLE, true);
        mTitleBarWhite = args.getBoolean(KEY_SP_TITLEBAR_WHITE, false);
        mEmptyText=args.getString(KEY_SP_EMPTY_TEXT,"");
        Logger.d(TAG, "setArguments()... mTitle:" + mTitle + " mLeftVisiable:" + mLeftVisiable +" mTitleBarWhite:"+mTitleBarWhite );
    }

    /**
     * Inflates the empty view and applies the empty text before creating the fragment's view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The empty view is inflated without a parent and rebuilt on every onCreateView, so a view
        // passed to setEmptyView is replaced here.
        mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_empty_view,null,false);
        TextView tv = mEmptyView.findViewById(R.id.tv_empty_text);
        // An empty text keeps the default text from the layout.
        if (tv!=null && !TextUtils.isEmpty(mEmptyText)){
            tv.setText(mEmptyText);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Applies the title, back button visibility and title bar color once the view exists.
     *
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // An empty title hides the whole title bar instead of showing a blank title.
        if (TextUtils.isEmpty(mTitle)){
            setTitleBarVisiable(View.GONE);
        }else {
            setTitleText(mTitle);
        }
        setLeftButtonVisiable(mLeftVisiable?View.VISIBLE:View.GONE);

        if (mTitleBarWhite){
            setTopBarWithe();
        }

        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Stores the text even before the view exists, so the next onCreateView applies it. An empty
     * string never clears text already shown.
     */
    public void setEmptyViewText(String emptyText){
        this.mEmptyText=emptyText;
        if (mEmptyView!=null){
            TextView tv = mEmptyView.findViewById(R.id.tv_empty_text);
            if (tv!=null){
                if (!TextUtils.isEmpty(mEmptyText)){
                    tv.setText(mEmptyText);
                }
            }
        }

    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Replaced by a freshly inflated view the next time onCreateView runs.
     */
    public void setEmptyView( View emptyView) {
         this.mEmptyView = emptyView;
    }
}
