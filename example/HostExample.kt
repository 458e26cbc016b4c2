/*
 * Drives the SDK as a host app would, inside a Robolectric test. A local StubServer's URL serves
 * as the login host and as the other hosts the SDK calls, and the network is reported as
 * disconnected. A config with an intro screen and a printing result listener is passed to init. A
 * plain host activity then calls startSDK, and the activity that call launches is built by hand.
 * The run alternates idle() with texts() to print the visible text of the intro screen and then,
 * after its continue button is clicked, of the partner list.
 */
package example

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belsaro.Belsaro
import com.belsaro.BelsaroConfig
import com.belsaro.BelsaroMainActivity
import com.belsaro.BelsaroErrorType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.StubServer
import java.time.Duration

/**
 * Starts the SDK the way a host app does, under Robolectric, against the stand-in servers of
 * stubs/, and prints what its first screens show. Run: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        // Set before anything else runs, so it is already in place when the SDK first builds a
        // Retrofit client.
        System.setProperty("java.vm.name", "Dalvik") // Retrofit's callbacks on the main thread
        val url = StubServer().start()
        // The app-config, feedback and image hosts point at the stand-in too.
        for (host in listOf("appConfigHost", "feedbackHost", "logoHost", "flagHost")) System.setProperty("belsaro.$host", url)
        // No network for Mixpanel, which then only queues its events.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))

        val config = BelsaroConfig.Builder()
            .loginWith("demo-plugin", url)
            .showIntroScreen(true)
            .setCallbackListener(object : Belsaro.BelsaroResultListener {
                override fun onAccountCreated(accountId: String, userId: String, dataPartner: String) {}
                override fun onAccountConnected(accountId: String, userId: String, dataPartner: String) {}
                override fun onAccountUpdated(accountId: String, userId: String, dataPartner: String) {}
                override fun onAccountRemoved(accountId: String, userId: String, dataPartner: String) {}
                override fun onUserCreated(userToken: String, userId: String) = println("host: user $userId created")
                override fun onAccountError(accountId: String, userId: String, dataPartner: String) {}
                override fun onError(error: BelsaroErrorType) = println("host: error $error")
                override fun onTokenExpired(handler: (userToken: String) -> Unit) {}
                override fun onClose() = println("host: closed")
            })
            .build()
        // init must come before startSDK and before any request, because the API client reads its
        // host from this config when it is first built.
        Belsaro.getInstance().init(config)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Belsaro.getInstance().startSDK(host)
        // Robolectric records the activity that startSDK started; it runs it here.
        val sdk = Robolectric.buildActivity(BelsaroMainActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        // Lets the first requests finish and their responses reach the screen before any text is
        // read.
        idle(3000)
        println("intro screen: " + texts(sdk.window.decorView))
        sdk.findViewById<View>(com.belsaro.R.id.introContinueButton).performClick()
        idle(3000)
        println("partner list: " + texts(sdk.window.decorView))
    }

    /**
     * Advances the paused main looper in 100 ms steps; millis / 100 truncates, so 3000 gives 30
     * steps and anything under 100 gives none.
     */
    private fun idle(millis: Long) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Gives background request threads real time to answer, since advancing the looper
            // clock does not wait for them; 30 steps sleep about 300 ms in all.
            Thread.sleep(10)
        }
    }

    /**
     * Collects visible, non-blank texts depth-first in child order and skips whole hidden
     * subtrees; a visible layout holding TextViews "Hi" and " " and a GONE "x" gives ["Hi"].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
