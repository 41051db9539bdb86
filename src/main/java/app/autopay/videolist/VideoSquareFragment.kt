/*
 * Builds the video square screen as one RecyclerView on a three-column grid, stacking search,
 * banner, the JingXuan, ReBo and YouXuan title sections, and the paged YouXuan grid through a
 * ConcatAdapter. initView loads the floating channel image, offers the sign-in dialog and then
 * calls refreshAll, which fires one presenter request per section. Each request callback copies
 * the items into this fragment's lists and pushes them to the matching adapter. Pull-to-refresh
 * resets page to 1 and reloads everything, while load-more advances page and appends only to
 * YouXuan.
 */
package app.autopay.videolist

import base.BaseMvpFragment
import adapter.BannerAdapter
import adapter.HomeSectionAdapter
import adapter.JingXuanTitleAdapter
import adapter.ReBoTitleAdapter
import adapter.SearchAdapter
import adapter.TagAdapter
import adapter.YouXuanAdapter
import adapter.YouXuanTitleAdapter
import databinding.VideoSquareBinding
import user.UserSession
import dialog.SignDialog
import dialog.ToastUtil
import mvp.VideoSquarePresenter
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.flower.playlet.MyApplication
import com.flower.playlet.R
import com.flower.playlet.entity.HomeChannelInfo
import com.flower.playlet.entity.VideoHomeBannerInfo
import com.flower.playlet.entity.VideoInfo

class VideoSquareFragment : BaseMvpFragment<VideoSquarePresenter,VideoSquareBinding>() {
    private lateinit var youXuanAdapter: YouXuanAdapter
    private lateinit var sectionAdapter: HomeSectionAdapter
    private lateinit var tagAdapter: TagAdapter
    private lateinit var searchAdapter: SearchAdapter
    private lateinit var bannerAdapter:BannerAdapter
    private lateinit var jingXuanTitleAdapter:JingXuanTitleAdapter
    private lateinit var reBoTitleAdapter: ReBoTitleAdapter
    private lateinit var youXuanTitleAdapter: YouXuanTitleAdapter
    var loadingMore = false
    var refreshFlag = false
    var curIndex = 0
    /**
     * Index into jingxuandatas of the first pick on display; rotateJingXuan advances it by three
     * and resets it to 0 on wrap.
     */
    var startIndex = 0
    var channelDatas: List<HomeChannelInfo> = ArrayList<HomeChannelInfo>()
    var bannerDatas: ArrayList<VideoHomeBannerInfo> = ArrayList<VideoHomeBannerInfo>()
    /**
     * Holds the full JingXuan list from the last load, while jingxuanshowdatas holds the up to
     * three items currently displayed.
     */
    private var jingxuandatas: MutableList<VideoInfo> = ArrayList()
    private var jingxuanshowdatas: MutableList<VideoInfo> = ArrayList()
    private var rebodatas: MutableList<VideoInfo> = ArrayList()
    private var youxuandatas: MutableList<VideoInfo> = ArrayList()
    /**
     * Page number for YouXuan requests; at 1 the accumulated list is replaced instead of appended
     * to.
     */
    var page=1

    private fun bindCloseButton() {
        binding.floatClose.setOnClickListener() {
            binding.floatContainer.setVisibility(View.GONE)
        }
    }

    fun loadYouXuan(){
        presenter.requestYouXuan(0, page){_, data ->
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            if(page==1){

                // A refresh starts from page 1, so old items are dropped before the new page is
                // added.
                youxuandatas.clear()
            }

            youxuandatas.addAll(data.items)
            // A new copy is submitted so that later additions to youxuandatas do not alter the
            // list the adapter already holds.
            youXuanAdapter.submitList(youxuandatas.toMutableList())

        }
    }

    override fun onResume() {
        super.onResume()
        MyApplication.statistics.track("广场总曝光量")
    }
    
    override fun initView() {
        bindCloseButton()
        loadChannels()
        // Shows the sign-in dialog independently of the section loads that refreshAll starts next.
        checkSignInStatus()
        refreshAll()
    }

    override fun initAdapter() {
        youXuanAdapter = YouXuanAdapter()
        sectionAdapter = HomeSectionAdapter()
        tagAdapter = TagAdapter()
        searchAdapter = SearchAdapter()
        bannerAdapter = BannerAdapter(requireActivity())
        jingXuanTitleAdapter = JingXuanTitleAdapter {
            Log.d("test","click")
            rotateJingXuan()
        }
        reBoTitleAdapter = ReBoTitleAdapter()
        youXuanTitleAdapter = YouXuanTitleAdapter()
        val manager = GridLayoutManager(context, 3)
        manager.setSpanSizeLookup(HomeSpanSizeLookup())
        binding.recyclerView.setLayoutManager(manager)
        // The span lookup treats positions 0 to 4 as full width, which matches the five adapters
        // placed before youXuanAdapter when each contributes one row.
        binding.recyclerView.adapter = ConcatAdapter(searchAdapter, bannerAdapter,jingXuanTitleAdapter,reBoTitleAdapter,youXuanTitleAdapter,youXuanAdapter)
        binding.refreshLayout.setOnRefreshListener{
                // The two-second delay caps how long the header stays open, and the load callbacks
                // also finish it when data arrives.
                refreshLayout -> refreshLayout.finishRefresh(2000)
            refreshFlag = true
            page=1
            refreshAll()

        }
        binding.refreshLayout.setOnLoadMoreListener{
                refreshLayout -> refreshLayout.finishLoadMore(2000)
            loadingMore=true
            // Only YouXuan is paged, so the other sections keep their current contents during
            // load-more.
            page++
            loadYouXuan()

        }
    }

    override fun getLayoutId()=R.layout.video_square

    // The first five positions are full-width sections; the rest form a three-column grid.
    class HomeSpanSizeLookup: GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position > 4) {
                1
            } else {
                3
            }
        }
    }

    // Shows the next three picks, wrapping around to the start of the list.
    fun rotateJingXuan(){

        jingxuanshowdatas.clear()
        startIndex+=3
        Log.d("test","startIndex="+startIndex+", jingxuandatas.size="+jingxuandatas.size)
        // Example with 7 items and startIndex now 6: indices 6, 7 and 8 are tried, item 6 is
        // shown, and 7 and 8 wrap to items 0 and 1 with startIndex reset to 0, so the next click
        // starts at 3.
        if(startIndex<jingxuandatas.size){
            var endNumber=startIndex+3
            var i=0
            for (index in startIndex until endNumber){
                if(index<jingxuandatas.size){
                    jingxuanshowdatas.add(jingxuandatas.get(index))
                }else{
                    jingxuanshowdatas.add(jingxuandatas.get(i++))
                    startIndex=0
                }

            }

        }else{
            // Past the end, display restarts at the beginning with the first three items, or with
            // all of them when there are three or fewer.
            startIndex=0
            if(jingxuandatas.size>3){
                for (index in 0..2){
                    jingxuanshowdatas.add(jingxuandatas.get(index))

                }

            }else{
                for (index in jingxuandatas){
                    jingxuanshowdatas.add(index)
                }
            }


        }

        // Rotation updates the section's inner list, whereas loadJingXuan replaces the title
        // adapter's own data.
        jingXuanTitleAdapter.innerAdapter.submitList(jingxuanshowdatas.toMutableList())

    }

    fun loadBanner(){
        presenter.requestBanners { _, bannerResponse ->
            if(bannerResponse.items!=bannerAdapter.data){
                bannerAdapter.data.clear()
                bannerAdapter.data.addAll(bannerResponse.items)
                bannerAdapter.notifyDataSetChanged()
            }
        }
    }

    fun loadChannels(){
        presenter.requestChannels(){ _, homeChannelResponse ->
            if(homeChannelResponse.items!=null&&homeChannelResponse.items.size>0){
                binding.floatClose.setVisibility(View.VISIBLE)
                var homeFloatInfo= homeChannelResponse.items[0]
                // When the fragment is detached, context is null and the image load is skipped.
                context?.let { Glide.with(this).load(homeFloatInfo.thumb).into(binding.floatImage) }
                binding.floatImage.setOnClickListener{
                    // The activity is read at click time, so a click after detach does nothing.
                    activity?.let { homeFloatInfo.jump(it) }


                }
            }else{
                binding.floatContainer.setVisibility(View.GONE)
            }
        }
    }

    fun loadJingXuan(){
        presenter.requestJingXuan(0){ _, event ->
            binding.refreshLayout.finishRefresh()
            // A reload shows the first three items again but leaves startIndex unchanged, so the
            // next rotation continues from the old offset.
            jingxuanshowdatas.clear()
            jingxuandatas.clear()
            jingxuandatas.addAll(event.items)
            if(event.items.size>3){
                for (index in 0..2){
                    jingxuanshowdatas.add(event.items.get(index))
                }
            }else{
                for (index in event.items){
                    jingxuanshowdatas.add(index)
                }
            }
            if(jingxuanshowdatas!=jingXuanTitleAdapter.data){
                jingXuanTitleAdapter.data.clear()
                jingXuanTitleAdapter.data.addAll(jingxuanshowdatas)
                jingXuanTitleAdapter.notifyDataSetChanged()
            }

        }
    }

    fun loadReBo(){
        presenter.requestReBo(0){ _, event ->
            binding.refreshLayout.finishRefresh()
            rebodatas.clear()
            // At most three items are kept: 5 items give indices 0 to 2, and 2 items are copied as
            // they are.
            if(event.items.size>2){
                for (index in 0..2){
                    rebodatas.add(event.items.get(index))
                }
            }else{
                rebodatas.addAll(event.items)
            }
            if(rebodatas!=reBoTitleAdapter.data){
                reBoTitleAdapter.data.clear()
                reBoTitleAdapter.data.addAll(rebodatas)
                reBoTitleAdapter.notifyDataSetChanged()

            }
        }
    }


    fun refreshAll(){

        // None of these loads waits for another, and each one updates only its own section.
        loadBanner()
        loadJingXuan()
        loadReBo()
        // Uses the current page, which the refresh listener has already set back to 1.
        loadYouXuan()
    }

    fun checkSignInStatus() {

        // The dialog appears only when SignDialog reports sign-in as enabled and the status reply
        // has a non-empty reward list.
        if(SignDialog.isEnabled()){
            presenter.requestSignInStatus{_, event ->
                var signList = event.items
                if(signList!=null&&signList.size>0) {
                    activity?.let { activity ->
                        SignDialog.show(activity,event.sign_days,signList,
                            { d ->
                                presenter.requestSignIn{ _, _ ->
                                    presenter.requestUserInfo{ _,userInfo ->
                                        UserSession.setUserInfo(userInfo);
                                        // The repository value is updated together with the
                                        // session so that code reading from the repository sees
                                        // the new user.
                                        MyApplication.instance.repository.userInfo.value = userInfo;
                                    }

                                    // sign_days comes from the status before signing, so it
                                    // indexes today's reward: with 2 days signed, signList[2] is
                                    // the third day's coins, and from 7 days on no toast is shown.
                                    if(event.sign_days<7){
                                        var signInfoCoin=signList.get(event.sign_days)
                                        ToastUtil.show(this@VideoSquareFragment.activity,signInfoCoin.coins)
                                    }

                                    // The dialog closes once the sign-in request answers, without
                                    // waiting for the user info request.
                                    d.dismiss();
                                }

                            })
                    }
                }


            }
        }


    }
}
