/*
 * Shows a bottom-sheet paywall for one video chapter and handles the user's choice among coin
 * payment, VIP subscription, chapter selection and switching auto-pay on or off. onCreateView
 * inflates the binding first. onViewCreated then reads the stored auto-pay flags, fills the texts
 * and wires every click handler. onResume refreshes the banner list, the user and the texts each
 * time the sheet comes back. After a coin purchase succeeds, the sheet dismisses itself and
 * reports the result through the payment and unlock listeners given to its constructor.
 */
package app.autopay.videolist

import user.UserSession
import adapter.ChapterAdapter
import databinding.VideoPayBinding
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.flower.playlet.MyApplication
import com.flower.playlet.R
import com.flower.playlet.Toaster
import com.flower.playlet.UserInfo
import com.flower.playlet.db.entity.VideoChapter
import com.flower.playlet.entity.AutoPayVideoChapter
import com.flower.playlet.entity.VideoHomeBannerInfo
import com.flower.playlet.ui.LoginActivity
import com.flower.playlet.ui.RechargeActivity
import com.flower.playlet.ui.VIPActivity
import com.flower.playlet.ui.VideoPlayerActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import image.ImageLoaderHolder
import banner.BannerDialogs
import com.tencent.mmkv.MMKV

/**
 * chapterNumber is used as a zero-based index: the title shows it plus one, and the buy callback
 * receives it unchanged. hasNextChapter decides whether the unlock callback and the fallback page
 * selection fire.
 */
class VideoPayDialog(private var videoChapter: VideoChapter,
                     private var chapterListener: ChapterAdapter.ChapterListener?,
                     private var payListener: ChapterAdapter.BuyListener?,
                     private var chapterIndex: Int?,
                     private var chapterNumber: Int?,
                     private var hasNextChapter: Boolean,
                     private var payDoneListener: VideoPlayerFragment2.UnlockCallback?,
                     private var refreshAfterPay: Boolean) : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView, so it must not be touched before the view exists.
     */
    private lateinit var payBinding: VideoPayBinding

    /**
     * Comes from the isAuto column of the chapter DAO row for this video, or 0 when there is no
     * row. A value of 1 means auto-pay is already on.
     */
    private var autoPayState = 0

    private lateinit var userInfo: UserInfo

    // 1 自动支付 2 单次支付
    private var payMode = 2

    private var videoName = ""

    private var bannerList: List<VideoHomeBannerInfo>? = null
    /**
     * Makes the first chapter-select tap open the banner dialog instead of leaving the sheet;
     * later taps go straight to the chapter.
     */
    var bannerPending = true

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the coin balance and price are re-read after returning from the
        // recharge or VIP screens.
        setDialogContent()
    }

    override fun onStart() {
        super.onStart()
        val parentLayout = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
        val lp = parentLayout?.layoutParams
        // The sheet container gets two fifths of the screen height, e.g. 960 px on a 2400 px
        // display.
        lp?.height = Resources.getSystem().displayMetrics.heightPixels * 2 / 5

        parentLayout?.layoutParams = lp

        // With fit-to-contents off, the peek height is three quarters of the screen (1800 px on
        // 2400), and the sheet opens fully expanded.
        val behavior = BottomSheetBehavior.from(parentLayout!!)
        behavior.setFitToContents(false)
        behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels * 3 / 4)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onStop() {
        super.onStop()
    }


    private fun setDialogContent() {
        (requireActivity() as VideoPlayerActivity).api().loadBanners { activity, item ->
            bannerList = item.getItems()
        }
        // Re-reads the session user so that coinsText matches the latest balance.
        userInfo = UserSession.currentUser()

        payBinding.titleText.text = videoChapter.title
        payBinding.coinsText.text = userInfo.coins
        payBinding.priceText.text = videoChapter.coins.toString() + getString(R.string.coins)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as VideoPlayerActivity).api().loadDetail(videoChapter.video_id) { activity, item ->
            videoName = item.name
            // chapterNumber 0 gives "第1集"; when chapterNumber is null the text shows "null".
            payBinding.titleText.text = "$videoName·第${chapterNumber?.plus(1)}集"
        }
        val transform = ImageLoaderHolder.transform(payBinding.coinPayButton.context, 12)
        Glide.with(payBinding.coverView)
            .asBitmap()
            .load(R.drawable.ic_placeholder)
            .placeholder(R.drawable.placeholder)
            .apply(transform)
            .into(payBinding.coverView)

        Glide.with(payBinding.coverBlurView)
            .asBitmap()
            .load(R.drawable.bg_round_blur_96)
            .placeholder(R.drawable.placeholder)
            .apply(transform)
            .into(payBinding.coverBlurView)

        val kv = MMKV.defaultMMKV()
        // payMode becomes 1 (auto) only when the per-user "open_all_auto_pay" flag is true, and 2
        // otherwise.
        payMode = if (kv.decodeBool(UserSession.keyPrefix() + "open_all_auto_pay")) 1 else 2

        autoPayState = MyApplication.database.chapterDao().findId(videoChapter.video_id)?.isAuto ?: 0

        userInfo = UserSession.currentUser()
        // Resets the per-user "video_auto_pay_opened" flag every time the view is built.
        MMKV.defaultMMKV().encode(UserSession.keyPrefix() + "video_auto_pay_opened", false)
        val isVip = videoChapter.get_is_vip()

        // An is_vip value of 1 shows the coin button, 2 leaves the layout defaults, and any other
        // value hides the VIP button.
        when (isVip) {
            1 -> {
                payBinding.coinPayButton.visibility = View.VISIBLE
            }
            2 -> {

            }
            else -> {
                payBinding.vipButton.visibility = View.GONE
            }
        }
        // Only one toggle is visible at a time: with auto-pay on, the button to switch back to
        // single payment is shown instead.
        if (autoPayState == 1) {
            payBinding.singlePayButton.visibility = View.VISIBLE
            payBinding.autoPayButton.visibility = View.GONE
        } else {
            payBinding.autoPayButton.visibility = View.VISIBLE
            payBinding.singlePayButton.visibility = View.GONE
        }

        payBinding.titleText.text = videoChapter.title

        // 知币数量
        payBinding.coinsText.text = userInfo.coins

        payBinding.priceText.text = videoChapter.coins.toString() + getString(R.string.coins)

        payBinding.coinPayButton.setOnClickListener {
            if (!UserSession.isLoggedIn()) {
                requireActivity().startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                val chapterCoins = videoChapter.coins
                // The balance string is parsed as an integer. A 30-coin chapter against a balance
                // of "20" dismisses the sheet and opens recharge.
                if (chapterCoins > Integer.parseInt(userInfo.coins)) {
                    dismiss()
                    RechargeActivity.start(context, videoChapter.video_id, videoChapter.id, 1)
                } else {
                    (requireActivity() as VideoPlayerActivity).run {
                        showProgressDialog()
                        api().payWithCoins(videoChapter.id) { activity, item ->
                            MyApplication.instance.appViewModel.showProgressDialog.value = false
                            // Only a "success" status continues; on any other status the progress
                            // flag is still cleared but the sheet stays open.
                            if (item.status == "success") {
                                UserSession.refresh()
                                // When auto mode is active, the purchase also records auto-pay for
                                // the video on the server and stores a local row with the flag set
                                // to 1.
                                if (payMode == 1) {
                                    api().updateChapter(videoChapter.video_id, payMode) {
                                        MyApplication.database.chapterDao().insert(AutoPayVideoChapter(videoChapter.video_id, 1))
                                    }
                                }
                                this@VideoPayDialog.dismiss()
                                if (hasNextChapter) {
                                    payDoneListener?.onUnlock()
                                }
                                // Reports the unlocked chapter to the buy listener, passing
                                // refreshAfterPay through unchanged.
                                payListener?.onBuyResult(chapterNumber!!, refreshAfterPay)
                            }
                        }
                    }
                }
            }
        }

        // Guests are sent to login first; signed-in users open the VIP screen with this chapter's
        // ids and its is_vip value.
        payBinding.vipButton.setOnClickListener {

            // 订阅会员
            if (!UserSession.isLoggedIn()) {
                requireActivity().startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                VIPActivity.start(context,
                    videoChapter.video_id,
                    videoChapter.id,
                    1,
                    videoChapter.get_is_vip())
            }
        }

        payBinding.chapterSelectButton.setOnClickListener {
            // 第一次点击先弹出横幅
            val bannerItems = bannerList
            // The banner shows only once bannerList has been filled by the loadBanners callback
            // and is non-empty.
            if (bannerItems != null && bannerItems.isNotEmpty() && bannerPending) {
                bannerPending = false
                showBannerDialog(bannerItems)
                return@setOnClickListener
            }
            dismiss()
            // The last chapter number saved for this video under the per-user key; 0 means nothing
            // is saved.
            var lastChapter = MMKV.defaultMMKV().decodeInt(UserSession.keyPrefix() + videoChapter.video_id + "chapterNum", 0)
            chapterNumber?.let {
                if (lastChapter != 0) {
                    // A saved value of 5 selects page 4. The pre-decrement turns the stored number
                    // into a page index.
                    chapterListener?.onPageSelected(--lastChapter, null)
                } else {
                    if (hasNextChapter) {
                        // With nothing saved, it goes back one page from the current chapter
                        // (chapter 3 selects page 2), but only when hasNextChapter is true.
                        chapterListener?.onPageSelected(it - 1, null)
                    }
                }
            }
        }

        // Turns auto-pay on both on the server and in the local table (flag 1), then swaps the
        // toggle buttons.
        payBinding.autoPayButton.setOnClickListener {
            Toaster.show("自动购买勾选量")
            payMode = 1
            (requireActivity() as VideoPlayerActivity).run {
                api().updateChapter(videoChapter.video_id, payMode) {
                    MyApplication.database.chapterDao()
                        .insert(AutoPayVideoChapter(videoChapter.video_id, 1))
                }
            }
            it.visibility = View.GONE
            payBinding.singlePayButton.visibility = View.VISIBLE
        }

        // Reverses the auto-pay toggle: sets mode 2 on the server, stores flag 0 locally and shows
        // the auto-pay button again.
        payBinding.singlePayButton.setOnClickListener {
            payMode = 2
            (requireActivity() as VideoPlayerActivity).run {
                api().updateChapter(videoChapter.video_id, payMode) {
                    MyApplication.database.chapterDao()
                        .insert(AutoPayVideoChapter(videoChapter.video_id, 0))
                }
            }
            it.visibility = View.GONE
            payBinding.autoPayButton.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog opens only when there is at least one banner item.
     */
    fun showBannerDialog(item: List<VideoHomeBannerInfo>) {
        if (item.isNotEmpty()) {
            BannerDialogs.show(requireContext(), item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created, for the bottom-sheet
        // theme to take effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the fragment adds the root view itself.
        payBinding = VideoPayBinding.inflate(inflater, container, false)
        return payBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
