/*
 * Bottom sheet that shows one user's profile and forwards follow and report taps to a
 * UserActionListener. Every constructor inflates layout_room_userinfo and binds its views.
 * showUserInfo then fills those views from a UserDetailInfo and remembers that user as the one the
 * click handlers pass on. Calling showUserInfo again rewrites every field, so one dialog can be
 * reused for different users.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.musicroom.R;
import com.taldelor.musicroom.bean.UserDetailInfo;
import com.taldelor.musicroom.tools.GlideHelper;
import com.taldelor.musicroom.tools.UserInfoKt;
import com.taldelor.util.ActionGuard;

public class UserInfoDialog extends BottomSheetDialog {
  private ImageView avatarView;
  private TextView nameText;
  private TextView followView;
  private RelativeLayout reportLayout;
  private ImageView sexView;
  private TextView ageText;
  private TextView locationText;
  private TextView idText;
  private TextView followCountText;
  private TextView likeCountText;
  private TextView fansCountText;

  /**
   * Optional; taps are ignored while it is null.
   */
  private UserActionListener listener;

  /**
   * The last user shown. It is null until showUserInfo runs, and in that case null is what the
   * listener receives on a tap.
   */
  private UserDetailInfo userInfo;

  public UserInfoDialog(@NonNull Context context) {
    super(context, R.style.dialog_translucent);
    // The default theme is dialog_translucent. The other constructors take the theme or the cancel
    // settings from the caller.
    initViews(context);
  }


  public UserInfoDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    initViews(context);
  }

  public UserInfoDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    initViews(context);
  }


  private void initViews(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.layout_room_userinfo, null);
    // The view is inflated without a parent and set as the sheet's content before its children are
    // looked up.
    setContentView(view);

    avatarView = view.findViewById(R.id.iv_head);
    nameText = view.findViewById(R.id.tv_name);
    followView = view.findViewById(R.id.tv_add);
    reportLayout = view.findViewById(R.id.rl_report);
    sexView = view.findViewById(R.id.iv_sex);
    ageText = view.findViewById(R.id.tv_age);
    locationText = view.findViewById(R.id.tv_location);
    idText = view.findViewById(R.id.tv_id);
    followCountText = view.findViewById(R.id.tv_follow_count);
    likeCountText = view.findViewById(R.id.tv_like_count);
    fansCountText = view.findViewById(R.id.tv_fans_count);

    followView.setOnClickListener(v -> onFollowClick(v));
    reportLayout.setOnClickListener(v -> onReportClick(v));
  }

  private void onFollowClick(View v) {
    if (listener != null) listener.onFollow(userInfo);
  }

  private void onReportClick(View v) {
    if (listener != null) listener.onReport(userInfo);
  }


  public void setListener(UserActionListener listener) {
    this.listener = listener;
  }

  public void showUserInfo(UserDetailInfo userInfo) {
    this.userInfo = userInfo;
    // Loads the avatar from headImgUrl and crops it to a circle.
    GlideHelper.withView(avatarView).load(this.userInfo.headImgUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(avatarView);
    nameText.setText(this.userInfo.nickName);
    // An isFollow of 1 means the user is already followed, so the follow button is hidden. Any
    // other value shows it with the follow label.
    if (this.userInfo.isFollow == 1) {
      followView.setVisibility(View.GONE);
      followView.setText(R.string.followed);
    } else {
      followView.setVisibility(View.VISIBLE);
      followView.setText(R.string.follow);
    }
    // A sex value of 0 picks the female icon, and every other value picks the male one.
    if (this.userInfo.sex == 0) {
      sexView.setImageResource(R.mipmap.icon_famale);
    } else {
      sexView.setImageResource(R.mipmap.icon_male);
    }

    // The age is formatted into the age_count string resource.
    ageText.setText(getContext().getResources().getString(R.string.age_count,(this.userInfo.age)));
    // With an empty address the location is left empty, not the previous user's.
    if(!TextUtils.isEmpty(this.userInfo.address)){
      this.locationText.setText(UserInfoKt.getCityByAddress(this.userInfo.address));
    } else {
      this.locationText.setText("");
    }
    idText.setText(getContext().getResources().getString(R.string.mmId, this.userInfo.mmId));
    // Each count goes through UserInfoKt.handleBig before it is displayed.
    followCountText.setText(UserInfoKt.handleBig(this.userInfo.followCount));
    likeCountText.setText(UserInfoKt.handleBig(this.userInfo.likeCount));
    fansCountText.setText(UserInfoKt.handleBig(this.userInfo.fansCount));
    // Runs last so it overrides the follow visibility set above; report shows again for others.
    if(ActionGuard.isCurrentUser(userInfo.id)){//自己就隐藏举报 关注
      followView.setVisibility(View.GONE);
      reportLayout.setVisibility(View.GONE);
    } else {
      reportLayout.setVisibility(View.VISIBLE);
    }
  }


  /**
   * Implemented by the caller and set with setListener. Both methods receive the user last passed
   * to showUserInfo, or null if none has been passed.
   */
  public interface UserActionListener {

    void onReport(UserDetailInfo userInfo);

    void onFollow(UserDetailInfo userInfo);
  }

}
