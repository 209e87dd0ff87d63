// Build glue, not app code: replaces the kotlin-android-extensions synthetic properties of
// res/layout/fragment_singlesongrank.xml (the plugin cannot run here); only the ids SingleSongRankFragment uses.
package kotlinx.android.synthetic.main.fragment_singlesongrank

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.taldelor.musicroom.R

val Fragment.single_song_refresh: SmartRefreshLayout get() = view!!.findViewById<SmartRefreshLayout>(R.id.single_song_refresh)!!
val Fragment.single_song_list: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.single_song_list)!!
