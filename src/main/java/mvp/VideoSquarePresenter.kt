/*
 * Forwards each home-square request to a single Api client that it owns. Each callback gets the
 * presenter back along with the parsed result, which is the item list, the sign-in status, the
 * sign-in result or the user.
 */
package mvp

import com.flower.playlet.Api
import com.flower.playlet.UserInfo
import com.flower.playlet.entity.HomeChannelInfo
import com.flower.playlet.entity.ItemList
import com.flower.playlet.entity.SignInStatus
import com.flower.playlet.entity.SimpleReturn
import com.flower.playlet.entity.VideoHomeBannerInfo
import com.flower.playlet.entity.VideoInfo

/** The home square's requests, through the app's client. */
class VideoSquarePresenter {
    /**
     * The client is built with this presenter, and every callback here takes a
     * VideoSquarePresenter as its first argument.
     */
    private val api = Api(this)

    fun requestBanners(done: (VideoSquarePresenter, ItemList<VideoHomeBannerInfo>) -> Unit) = api.loadBanners(done)

    fun requestChannels(done: (VideoSquarePresenter, ItemList<HomeChannelInfo>) -> Unit) = api.loadChannels(done)

    /**
     * The jingxuan and rebo sections always ask for page 1. Only requestYouXuan takes a page
     * number, so it is the only section here that can be paged.
     */
    fun requestJingXuan(type: Int, done: (VideoSquarePresenter, ItemList<VideoInfo>) -> Unit) = api.loadSection("jingxuan", type, 1, done)

    fun requestReBo(type: Int, done: (VideoSquarePresenter, ItemList<VideoInfo>) -> Unit) = api.loadSection("rebo", type, 1, done)

    fun requestYouXuan(type: Int, page: Int, done: (VideoSquarePresenter, ItemList<VideoInfo>) -> Unit) =
        api.loadSection("youxuan", type, page, done)

    fun requestSignInStatus(done: (VideoSquarePresenter, SignInStatus) -> Unit) = api.loadSignInStatus(done)

    fun requestSignIn(done: (VideoSquarePresenter, SimpleReturn) -> Unit) = api.signIn(done)

    fun requestUserInfo(done: (VideoSquarePresenter, UserInfo) -> Unit) = api.loadUserInfo(done)
}
