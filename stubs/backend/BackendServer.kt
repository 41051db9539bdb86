package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID

/**
 * Stand-in for the app's backend server, which is not to be had here: a small working replacement on
 * 127.0.0.1 (JDK's HTTP server). It holds a small catalogue and one account, which starts with no coins,
 * and computes every answer from that state: pages and totals, follows, read reports, the coin balance,
 * chapter purchases, auto-pay choices and the daily sign-in.
 * Run alone: `mvn -q compile exec:java -Dexec.mainClass=backend.BackendServerKt [-Dexec.args=PORT]`.
 */
class BackendServer(port: Int) {
    private class Video(val id: Int, val name: String, val chapters: Int, val free: Int, val price: Int) {
        /** The first chapters are free, the rest at the video's price. */
        fun price(n: Int) = if (n <= free) 0 else price
    }

    private val videos = listOf(
        Video(1, "逆袭人生", 65, 5, 10), Video(2, "锦绣山河", 24, 3, 15),
        Video(3, "契约婚姻", 8, 2, 10), Video(4, "乡村医生", 12, 4, 20)
    )
    private val banners = listOf(1, 2, 3).map { mapOf("title" to videos[it - 1].name, "thumb" to null, "video_id" to it) }
    private val channels = listOf(mapOf("thumb" to null, "video_id" to 2))
    private val rewards = listOf(20, 30, 40, 50, 60, 80, 100)

    private val accountId = 10001
    private var token: String? = null
    private var coins = 0
    private var signDays = 0
    private var lastSignIn: LocalDate? = null
    private val followed = mutableSetOf<Int>()
    private val bought = mutableSetOf<Int>()
    private val autoPay = linkedMapOf<Int, Int>()
    private val reads = mutableMapOf<Int, Int>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    private val gson = Gson()

    init {
        server.createContext("/") { exchange -> exchange.use { reply(it, synchronized(this) { answer(it) }) } }
        server.start()
    }

    private fun reply(exchange: HttpExchange, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange): Any {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        fun int(name: String, default: Int = 0) = query[name]?.toIntOrNull() ?: default
        val signedIn = token != null && exchange.requestHeaders.getFirst("token") == token
        val path = exchange.requestURI.path.trim('/')
        when (path) {
            "login" -> { token = UUID.randomUUID().toString(); return user() }
            "home/banners" -> return mapOf("items" to banners)
            "home/channels" -> return mapOf("items" to channels)
            "home/jingxuan" -> return mapOf("items" to videos.map { video(it, signedIn) })
            "home/rebo" -> return mapOf("items" to videos.sortedByDescending { reads[it.id] ?: 0 }.map { video(it, signedIn) })
            "home/youxuan" -> return mapOf("items" to page(videos, int("page", 1), 3).map { video(it, signedIn) })
            "video/detail" -> return videos.first { it.id == int("video_id") }.let { video(it, signedIn) }
            "video/chapters" -> {
                val video = videos.first { it.id == int("video_id") }
                val all = (1..video.chapters).map { chapter(video, it, signedIn) }
                return mapOf("total" to video.chapters, "items" to page(all, int("page", 1), int("size", 10)))
            }
            "video/chapter" -> return chapter(videos.first { it.id == int("chapter_id") / 1000 }, int("chapter_id") % 1000, signedIn)
            "video/read" -> { int("chapter_id").let { reads.merge(it / 1000, 1, Int::plus) }; return ok() }
        }
        if (!signedIn) return mapOf("status" to "fail", "desc" to "未登录", "isLogin" to false, "items" to emptyList<Any>())
        return when (path) {
            "user/info" -> user()
            "video/follow" -> { followed += int("video_id"); ok() }
            "video/unfollow" -> { followed -= int("video_id"); ok() }
            "chapter/pay" -> {
                val id = int("chapter_id")
                val price = videos.first { it.id == id / 1000 }.price(id % 1000)
                when {
                    id in bought -> ok()
                    coins < price -> mapOf("status" to "fail", "desc" to "金币不足")
                    else -> { coins -= price; bought += id; ok() }
                }
            }
            "video/autopay" -> { autoPay[int("video_id")] = int("state"); ok() }
            "video/autopay/list" -> mapOf("items" to page(videos.filter { it.id in autoPay }, int("page", 1), 10).map { video(it, true) })
            "sign/status" -> mapOf("sign_days" to signDays, "items" to if (lastSignIn == LocalDate.now()) emptyList() else rewards.map { mapOf("coins" to it) })
            "sign/in" -> if (lastSignIn == LocalDate.now()) mapOf("status" to "fail", "desc" to "今日已签到") else {
                coins += rewards[signDays % rewards.size]
                signDays++
                lastSignIn = LocalDate.now()
                ok()
            }
            else -> mapOf("status" to "fail", "desc" to "no such request: $path")
        }
    }

    private fun ok() = mapOf("status" to "success")

    private fun user() = mapOf("id" to accountId, "coins" to coins.toString(), "isLogin" to true, "token" to token)

    private fun <T> page(all: List<T>, page: Int, size: Int) = all.drop((page - 1) * size).take(size)

    private fun video(video: Video, signedIn: Boolean) = mapOf(
        "id" to video.id, "name" to video.name, "thumb" to "",
        "is_videoshelf" to if (signedIn && video.id in followed) 1 else 0,
        "is_auto" to if (signedIn && autoPay[video.id] == 1) 1 else 0
    )

    /** Chapter n of a video; every fifth locked one is VIP. */
    private fun chapter(video: Video, n: Int, signedIn: Boolean): Map<String, Any?> {
        val id = video.id * 1000 + n
        val price = video.price(n)
        val isBuy = signedIn && id in bought
        return mapOf(
            "id" to id, "video_id" to video.id, "title" to "${video.name} 第${n}集", "coins" to price,
            "is_vip" to if (price > 0 && n % 5 == 0) 1 else 0, "is_buy" to if (isBuy) 1 else 0,
            "source_path" to if (price == 0 || isBuy) "http://127.0.0.1:$port/media/${video.id}/$n.mp4" else null
        )
    }
}

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8765)
    println("backend stand-in on http://127.0.0.1:${server.port}/")
}
