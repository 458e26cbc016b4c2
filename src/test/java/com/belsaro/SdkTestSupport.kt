package com.belsaro

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.navigation.findNavController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.StubServer
import java.time.Duration

/** The stand-in servers, started once for the whole test run; every host points at them. */
object Stub {
    val server = StubServer()
    val url: String by lazy {
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it knows by
        // this name; under Robolectric the JVM's own name would leave them on OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik")
        server.start().also {
            for (host in listOf("appConfigHost", "feedbackHost", "logoHost", "flagHost")) System.setProperty("belsaro.$host", it)
        }
    }
}

/** The host's result listener: it records each callback as one line. */
class RecordingListener : Belsaro.BelsaroResultListener {
    val calls = mutableListOf<String>()
    var tokenHandler: ((String) -> Unit)? = null

    override fun onAccountCreated(accountId: String, userId: String, dataPartner: String) { calls += "created:$dataPartner" }
    override fun onAccountConnected(accountId: String, userId: String, dataPartner: String) { calls += "connected:$dataPartner" }
    override fun onAccountUpdated(accountId: String, userId: String, dataPartner: String) { calls += "updated:$dataPartner" }
    override fun onAccountRemoved(accountId: String, userId: String, dataPartner: String) { calls += "removed:$accountId" }
    override fun onUserCreated(userToken: String, userId: String) { calls += "user:$userId" }
    override fun onAccountError(accountId: String, userId: String, dataPartner: String) { calls += "accountError:$dataPartner" }
    override fun onError(error: BelsaroErrorType) { calls += "error:$error" }
    override fun onTokenExpired(handler: (userToken: String) -> Unit) { calls += "tokenExpired"; tokenHandler = handler }
    override fun onClose() { calls += "close" }
}

private var running: ActivityController<BelsaroMainActivity>? = null

/**
 * Starts the SDK as a host does: build the config, init, startSDK, then run the activity. The
 * activity of an earlier test is destroyed first, so that its observers of the shared Api state
 * are gone.
 */
fun startSdk(
    listener: RecordingListener = RecordingListener(),
    userToken: String? = null,
    configure: BelsaroConfig.Builder.() -> Unit = {}
): ActivityController<BelsaroMainActivity> {
    val config = BelsaroConfig.Builder()
        .loginWith("demo-plugin", Stub.url, userToken)
        .setCallbackListener(listener)
        .apply(configure)
        .build()
    Belsaro.getInstance().init(config)
    Belsaro.getInstance().introScreenShown = false
    Belsaro.getInstance().mixpanel = null
    // A failure of the earlier test may leave its activity unable to stop; it is dropped then.
    running.also { running = null }?.let { runCatching { it.pause().stop().destroy() } }
    offline()
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Belsaro.getInstance().startSDK(host)
    val intent = shadowOf(host).nextStartedActivity
    return Robolectric.buildActivity(BelsaroMainActivity::class.java, intent).setup().also { running = it }
}

/**
 * The device reports no network, so that Mixpanel only queues its events (it checks the network
 * before sending); the SDK's own calls go to the stand-in on loopback all the same.
 */
fun offline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
    )
}

/** Runs the main looper, with its clock moving, until the condition holds. */
fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

val BelsaroMainActivity.destination: Int?
    get() = findNavController(R.id.myNavHostFragment).currentDestination?.id

fun BelsaroMainActivity.waitFor(destinationId: Int) =
    waitUntil(resources.getResourceEntryName(destinationId)) { destination == destinationId }

/**
 * Taps the view; the stand-in answers only once the screen change that the tap starts is done,
 * as a real server's answer comes after a frame, while on loopback it could come first.
 */
fun View.tapBeforeAnswer() = synchronized(Stub.server) {
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** How many observers the LiveData holds: a screen made again must not add to them. */
fun LiveData<*>.observerCount(): Int = LiveData::class.java.getDeclaredField("mObservers")
    .apply { isAccessible = true }.get(this).let { it.javaClass.getMethod("size").invoke(it) as Int }

/** The texts that the screen shows, in layout order. */
fun View.shownTexts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
