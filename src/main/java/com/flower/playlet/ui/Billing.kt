/*
 * Recharge and VIP screens that only show a message. UnpaidActivity sets the intent's message
 * extra as its whole view, and each start builds that message from its arguments.
 */
package com.flower.playlet.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-ins for the billing service (recharge and VIP), which is not rebuilt: they take no payment, say so
 * and grant nothing.
 */
open class UnpaidActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null text, which shows an empty screen.
        setContentView(TextView(this).apply { text = intent.getStringExtra("message") })
    }
}

class RechargeActivity : UnpaidActivity() {
    companion object {
        /**
         * Does nothing when context is null; the ids and type appear in the message and are sent
         * nowhere else.
         */
        fun start(context: Context?, videoId: Int, chapterId: Int, type: Int) = context?.startActivity(
            Intent(context, RechargeActivity::class.java)
                .putExtra("message", "充值（视频$videoId 章节$chapterId 类型$type）：未支付，未发放金币")
        )
    }
}

class VIPActivity : UnpaidActivity() {
    companion object {
        fun start(context: Context?, videoId: Int, chapterId: Int, type: Int, isVip: Int) = context?.startActivity(
            Intent(context, VIPActivity::class.java)
                .putExtra("message", "开通会员（视频$videoId 章节$chapterId 类型$type 会员$isVip）：未支付，未开通")
        )
    }
}
