/*
 * Shows the signed-in user's avatar, name and region, and lets each one be changed. The header
 * views are filled only by the observer on UserModule's cached user, never directly by save. A
 * name or region edit runs in another page and comes back through onActivityResult as a "text" or
 * "region" extra. An avatar goes through a storage-permission request, then a bottom-sheet picker,
 * then compression into the cache, then an S3 upload whose address becomes headImgUrl. Every
 * request is registered with RxNetLife under netKey.
 */
package com.taldelor.musicroom.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lzh.nonview.router.anno.RouterRule
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.MusicBaseActivity
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.UserDetailInfo
import com.taldelor.musicroom.image.CompressCallback
import com.taldelor.musicroom.image.ImageCompressor
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule
import com.taldelor.musicroom.router.TRouter
import com.taldelor.musicroom.tools.GlideHelper
import com.taldelor.util.S3TransferHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.weldera.picklib.Album
import com.weldera.picklib.Image
import com.weldera.picklib.ImageAdapterM
import com.weldera.picklib.MyItemType
import java.io.File

/**
 * 编辑个人资料：名字（edit_input）、地区（SelectRegionAct）、头像（从设备图片中选，压缩后上传到 S3）。
 * 每项改动都用 setUserInfo 保存，再重新读取当前用户。
 */
@RouterRule("meetmusic://com.taldelor.meetmusic/page/edit_profile")
class EditProfileAct : MusicBaseActivity<BasePresenter?>() {

    /**
     * One repository serves every save and reload on this page.
     */
    private val repository = MusicRepository()
    /**
     * Handed to uploadToS3 for each avatar upload.
     */
    private val s3 = S3TransferHelper()

    override fun getContentViewRes() = R.layout.activity_edit_profile

    /**
     * There is no presenter; the page calls the repository itself.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun initView() {
        super.initView()
        initTopBar(getString(R.string.edit_profile))
        // The observer is bound to this activity's lifecycle, and a null user is skipped, so the
        // views keep their layout defaults until a user is cached.
        UserModule.getCacheUserInfo().observe(this, Observer<UserDetailInfo?> {
            if (it != null) {
                GlideHelper.withFragmentActivity(this).load(it.headImgUrl).circleCrop()
                        .into(findViewById<ImageView>(R.id.edit_profile_avatar)!!)
                findViewById<TextView>(R.id.edit_profile_name)!!.text = it.nickName
                findViewById<TextView>(R.id.edit_profile_region)!!.text = it.address
            }
        })
        findViewById<View>(R.id.edit_profile_name_row)!!.setOnClickListener {
            // The editor opens with the current nickname already filled in under
            // "_EDIT_ALREADY_TEXT". Its answer returns to onActivityResult with REQUEST_NAME and a
            // "text" extra.
            TRouter.create("meetmusic://com.taldelor.meetmusic/page/edit_input")
                    .put("_EDIT_ALREADY_TEXT", UserModule.getUserInfo()?.nickName)
                    .requestCode(REQUEST_NAME)
                    .open(this)
        }
        findViewById<View>(R.id.edit_profile_region_row)!!.setOnClickListener {
            startActivityForResult(Intent(this, SelectRegionAct::class.java), REQUEST_REGION)
        }
        findViewById<View>(R.id.edit_profile_avatar_row)!!.setOnClickListener {
            // The picker opens only when storage read permission is granted; a refusal does
            // nothing. The subscription is kept under netKey with the page's other requests.
            RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) showImagePicker()
            }.let { RxNetLife.getNetLife().add(netKey, it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor or an empty result stops here, so backing out of an editor saves
        // nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // A result without its extra is dropped, and no request is made.
            REQUEST_NAME -> data.getStringExtra("text")?.let { save("nickName", it) }
            REQUEST_REGION -> data.getStringExtra("region")?.let { save("address", it) }
        }
    }

    /**
     * The device's images, newest first, under one album header; a tap picks that image.
     */
    private fun showImagePicker() {
        // Only the DATA column is read, so column 0 is each image's file path. Sorting on
        // DATE_ADDED descending puts the newest image first. A null cursor leaves the list empty,
        // so the sheet shows only the header. use closes the cursor.
        val images = ArrayList<Image>()
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) images.add(Image(cursor.getString(0)))
        }
        val album = Album(getString(R.string.all_images), images)
        val adapter = ImageAdapterM(ArrayList())
        adapter.setAllAlbum(album)
        // The header comes first, so position 0 is the album row and the images follow from
        // position 1.
        val rows = arrayListOf<MyItemType>(album)
        rows.addAll(images)
        adapter.replaceData(rows)

        val recycler = RecyclerView(this)
        // Four columns per row.
        val grid = GridLayoutManager(this, 4)
        recycler.layoutManager = grid
        recycler.adapter = adapter
        // The header row takes the whole width.
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The header at position 0 gets span 4, the full width, and each image gets span 1, so
            // the images fill rows of four below it.
            override fun getSpanSize(position: Int) =
                    if (adapter.getItem(position)?.itemType == MyItemType.TYPE_HEADER) grid.spanCount else 1
        }
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(recycler)
        adapter.setOnItemClickListener { _, _, position ->
            val image = adapter.getItem(position) as? Image ?: return@setOnItemClickListener
            // The tapped image is marked checked and handed to the adapter before the dialog
            // closes. The first checked image the adapter then reports is the one uploaded.
            adapter.clear()
            image.isChecked = true
            adapter.checkedInAll(image)
            dialog.dismiss()
            adapter.getCheckedImage().firstOrNull()?.let { uploadAvatar(it.path) }
        }
        dialog.show()
    }

    /**
     * Compresses the image, uploads it to the S3 bucket and saves its address as the avatar.
     */
    private fun uploadAvatar(path: String) {
        showLoading()
        // Each pick writes a new file named after the current millis, for example
        // avatar_<millis>.jpg. Because the S3 key is built from this name, each upload also gets
        // its own key.
        val output = File(cacheDir, "avatar_" + System.currentTimeMillis() + ".jpg")
        ImageCompressor.compress(path, output, object : CompressCallback {
            override fun onStart() {
            }

            override fun onSuccess(compressed: File) {
                // For user id 42 the key is "avatar/42/avatar_<millis>.jpg".
                val key = "avatar/" + UserModule.getId() + "/" + compressed.name
                uploadToS3(s3, key, compressed) { save("headImgUrl", it) }
            }

            // The loading shown at the start of uploadAvatar is hidden here when compression
            // fails.
            override fun onError(e: Throwable) {
                dismissLoading()
                showNetErrorMsg(e)
            }
        })
    }

    /**
     * Saves one field, then reloads the user so every page shows the new value.
     */
    private fun save(key: String, value: String) {
        showLoading()
        // A region result sends a one-entry map, mapOf("address" to region). The user is read
        // again only after setUserInfo succeeds, and an error from either request reaches the
        // error handler below.
        repository.setUserInfo(mapOf(key to value))
                .flatMap { repository.getUserInfo("") }
                .subscribe({
                    dismissLoading()
                    // Stores the reloaded user in UserModule; the page's views come from the
                    // observer in initView.
                    UserModule.setUserInfo(it)
                    showTipMessage(getString(R.string.saved))
                }, {
                    dismissLoading()
                    showNetErrorMsg(it)
                }).let { RxNetLife.getNetLife().add(netKey, it) }
    }

    companion object {
        /**
         * These request codes tell the two editors' results apart in onActivityResult.
         */
        const val REQUEST_NAME = 101
        const val REQUEST_REGION = 102
    }
}
