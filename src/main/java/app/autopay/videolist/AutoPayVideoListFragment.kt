/*
 * Shows a pageable vertical list of videos inside AutoPayManagerActivity and lets each row switch
 * auto-pay on or off. onCreateView must run first to inflate the binding. onViewCreated then wires
 * the adapter, loads the first page and hooks the refresh layout: pull-to-refresh resets page to 1
 * and reloads, while load-more advances page and appends. Both loaders read the shared page field
 * to choose what the controller fetches. Row actions go through the controller, and its callback
 * mirrors the change into the local chapter table.
 */
package app.autopay.videolist

import adapter.OnItemActionListener
import adapter.VideoListAdapter
import databinding.VideoListBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.flower.playlet.MyApplication
import com.flower.playlet.entity.AutoPayVideoChapter
import com.flower.playlet.entity.VideoInfo
import com.flower.playlet.ui.autopay.AutoPayManagerActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class AutoPayVideoListFragment : Fragment() {
    private lateinit var binding: VideoListBinding
    /**
     * Starts at 1. onRefresh sets it back to 1 and onLoadMore adds one before each fetch, so after
     * two load-mores the controller is asked for page 3.
     */
    var page: Int = 1
    var adapter: VideoListAdapter? = null
    var videos = ArrayList<VideoInfo>()

    private fun loadFirstPage() {
        (activity as AutoPayManagerActivity).getController().loadVideoList(page) { _, info ->
            val items = info.items
            // Nothing on the first page: show the empty view instead of the list
            if (items.size <= 0) {
                binding.emptyView.visibility = View.VISIBLE
                binding.refreshLayout.visibility = View.GONE
            } else {
                binding.emptyView.visibility = View.GONE
                binding.refreshLayout.visibility = View.VISIBLE
                adapter?.setItems(items)
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    private fun loadNextPage() {
        (activity as AutoPayManagerActivity).getController().loadVideoList(page) { _, info ->
            val items = info.items
            // An empty page means there is nothing more to load
            if (items.size <= 0) {
                binding.refreshLayout.finishLoadMoreWithNoMoreData()
            }
            adapter?.addItems(items)
            binding.refreshLayout.finishLoadMore()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = layoutManager
        adapter = VideoListAdapter(videos)
        binding.recyclerView.adapter = adapter
        // Fetches page 1 here, since page still holds its initial value.
        loadFirstPage()
        adapter?.setOnItemActionListener(object : OnItemActionListener {
            override fun onAction(id: Int, position: Int) {
                (activity as AutoPayManagerActivity).getController()
                    .updateChapter(id, position) {
                        // Keep the local auto-pay chapter table in step with the server
                        if (position == 1) {
                            // A position of 1 inserts a row for this id. Any other value deletes
                            // the stored row if one is found, and nothing happens if none exists.
                            MyApplication.database.chapterDao()
                                .insert(AutoPayVideoChapter(id, position))
                        } else {
                            val chapter = MyApplication.database.chapterDao()
                                .findId(id)
                            if (chapter != null) {
                                MyApplication.database.chapterDao()
                                    .delete(chapter)
                            }
                        }
                    }
            }
        })
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // Clears the no-more-data state set by loadNextPage, so load-more works again
                // after a refresh.
                binding.refreshLayout.setNoMoreData(false)
                loadFirstPage()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadNextPage()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding must be assigned here because onViewCreated and both loaders read it.
        // attachToRoot is false because the fragment returns the root view for the framework to
        // attach.
        binding = VideoListBinding.inflate(inflater, container, false)
        return binding.root
    }

}
