// Build glue, not app code: replaces the kotlin-android-extensions synthetic properties of
// res/layout/activity_user_profile.xml (the plugin cannot run here); only the ids UserProfileAct uses.
package kotlinx.android.synthetic.main.activity_user_profile

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.taldelor.component.widget.PressedScaleButton
import com.taldelor.component.widget.PressedScaleTextView
import com.taldelor.musicroom.R

val Activity.user_profile_back: PressedScaleButton get() = findViewById<PressedScaleButton>(R.id.user_profile_back)!!
val Activity.user_profile_refresh: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.user_profile_refresh)!!
val Activity.user_profile_list: RecyclerView get() = findViewById<RecyclerView>(R.id.user_profile_list)!!
val Activity.user_profile_top: FrameLayout get() = findViewById<FrameLayout>(R.id.user_profile_top)!!
val Activity.user_profile_top_name: TextView get() = findViewById<TextView>(R.id.user_profile_top_name)!!
val Activity.user_profile_report: PressedScaleTextView get() = findViewById<PressedScaleTextView>(R.id.user_profile_report)!!
