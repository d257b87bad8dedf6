/*
 * Runs the TV channel jobs against a local HTTP server that serves a two-show list. It then reads
 * the TV provider and the stored preferences to check channels, logos, preview programs and
 * pending jobs. runJob runs the jobs by hand, in whatever order a test picks, and idles the main
 * looper after each so that posted results land. Each test gets a fresh app from Start.launch and
 * a fresh server on a free port. Job ids are built from the channel id that createChannel returns.
 */
package au.com.lorririo.ctv.channels

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.BitmapFactory
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import android.provider.BaseColumns
import au.com.lorririo.ctv.R
import au.com.lorririo.ctv.Start
import au.com.lorririo.ctv.channels.model.Subscription
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowPausedAsyncTask
import tvprovider.TvProviderStandIn
import java.net.InetSocketAddress
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ChannelJobsTest {
    private val context = Start.launch().get().application
    private val jobScheduler get() = context.getSystemService(JobScheduler::class.java)!!
    /**
     * Port 0 lets the system choose a free port, which is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        // The tasks' background work runs on the calling thread; onPostExecute still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // Only /shows is handled, and its reply is a rail of the two shows built by show.
        server.createContext("/shows") { exchange ->
            val body = """{"id":"shows","title":"Shows","type":"rail","items":[${show("First Show", "first-show")},${show("Second Show", "second-show")}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Points the show-list fetch at this server for the test's run.
        System.setProperty("au.com.lorririo.ctv.channels.TvSeriesService.url", "http://127.0.0.1:${server.address.port}/shows")
    }

    @After
    fun tearDown() {
        // The property is cleared so that no later test reaches a stopped server.
        server.stop(0)
        System.clearProperty("au.com.lorririo.ctv.channels.TvSeriesService.url")
    }

    @Test
    fun channelJobCreatesTheBrowsableChannelWithItsLogoAndSchedulesItsProgramSyncs() {
        val channelId = createChannel()

        val channel = rows(TvContract.buildChannelUri(channelId)).single()
        assertEquals("Home", channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertEquals("lorririo://", channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI))
        assertEquals(1, channel.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE))
        val logo = rows(TvContract.buildChannelLogoUri(channelId)).single().getAsByteArray(TvProviderStandIn.COLUMN_LOGO)
        assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.size))
        // The channel job leaves two pending jobs, numbered 1000 and 2000 plus the channel id.
        assertNotNull(jobScheduler.getPendingJob(1000 + channelId.toInt()))
        assertNotNull(jobScheduler.getPendingJob(2000 + channelId.toInt()))
    }

    @Test
    fun programsJobReplacesTheChannelsProgramsWithTheShowListAndWatchesTheChannelAgain() {
        val channelId = createChannel()
        // The job at 1000 plus the id fills the channel's first two programs. The job at 2000 then
        // replaces them, so none of the first ids survives.
        runJob(1000 + channelId.toInt())
        val firstIds = programs(channelId).map { it.getAsLong(BaseColumns._ID) }
        runJob(2000 + channelId.toInt())

        val programs = programs(channelId)
        assertEquals(listOf("First Show", "Second Show"), programs.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) })
        assertEquals(
                listOf("lorririo:///first-show?referrer=AndroidTV%20Home%20-%20Home&launcherShow=First%20Show&launcherIndex=0",
                        "lorririo:///second-show?referrer=AndroidTV%20Home%20-%20Home&launcherShow=Second%20Show&launcherIndex=1"),
                programs.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI) })
        assertEquals(2, firstIds.size)
        assertTrue(programs.none { it.getAsLong(BaseColumns._ID) in firstIds })
        // The stored shows hold the new program ids in the provider's row order.
        assertEquals(programs.map { it.getAsLong(BaseColumns._ID) }, SharedPreferencesDatabase.getShows(context, channelId).map { it.programId })
        // runJob removed this one-off job from the pending list, so finding it again means it was
        // scheduled anew.
        assertNotNull(jobScheduler.getPendingJob(1000 + channelId.toInt()))
    }

    @Test
    fun failedShowListFetchKeepsTheExistingPrograms() {
        val channelId = createChannel()
        runJob(2000 + channelId.toInt())
        val programIds = programs(channelId).map { it.getAsLong(BaseColumns._ID) }

        // With the server stopped, the fetch fails. The job must still finish and leave the
        // programs and the stored shows untouched.
        server.stop(0)
        runJob(2000 + channelId.toInt())

        assertEquals(2, programIds.size)
        assertEquals(programIds, programs(channelId).map { it.getAsLong(BaseColumns._ID) })
        assertEquals(programIds, SharedPreferencesDatabase.getShows(context, channelId).map { it.programId })
    }

    @Test
    fun startSchedulesTheProgramJobsOfAStoredChannelAndLeavesAPendingPeriodicJob() {
        SharedPreferencesDatabase.saveSubscriptions(context, listOf(Subscription.createSubscription("Home", "", "lorririo://", 0).apply { channelId = 7 }))
        context.onCreate() // the app's next start finds the stored channel and no stored shows
        // For channel id 7, the start schedules exactly these three jobs.
        assertEquals(setOf(3007, 2007, 1007), jobScheduler.allPendingJobs.map { it.id }.toSet())

        val periodic = jobScheduler.getPendingJob(2007)
        // A second start must keep the pending job at 2007 as the same object rather than schedule
        // it again.
        context.onCreate()
        assertSame(periodic, jobScheduler.getPendingJob(2007))
    }

    @Test
    fun createChannelReusesOnlyAChannelOfTheSameName() {
        val homeId = createChannel()
        fun subscription(name: String) = Subscription.createSubscription(name, "", "lorririo://", R.drawable.channel_logo)
        // The name match is exact: Home is reused, and Home Movies gets its own channel, making
        // two in all.
        assertEquals(homeId, ChannelUtil.createChannel(context, subscription("Home")))
        val moviesId = ChannelUtil.createChannel(context, subscription("Home Movies"))
        assertEquals("Home Movies", rows(TvContract.buildChannelUri(moviesId)).single().getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertEquals(2, ChannelUtil.getNumberOfChannels(context))
    }

    /**
     * Builds one show's JSON; its w768 image URL points at the same server.
     */
    private fun show(name: String, slug: String) =
            """{"id":1,"name":"$name","slug":"$slug","description":"About $name","type":"show","genre":{"id":2,"name":"Drama","slug":"drama"},""" +
                    """"image":{"alt":"$name","sizes":{"w768":"http://127.0.0.1:${server.address.port}/$slug-768.jpg"}}}"""

    /** Sends the system's broadcast and runs the channel job it schedules; returns the stored channel id. */
    private fun createChannel(): Long {
        // The broadcast is limited to this package. Idling lets its receiver schedule job 1, which
        // runJob then runs, and single asserts exactly one stored subscription.
        context.sendBroadcast(Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        runJob(1)
        return SharedPreferencesDatabase.getSubscriptions(context).single().channelId
    }

    /** Runs a pending job as the system does: a one-off job leaves the pending list when it starts. */
    private fun runJob(jobId: Int) {
        val job = jobScheduler.getPendingJob(jobId)!!
        if (!job.isPeriodic) {
            // Because of this removal, a job that schedules itself again while running is found
            // pending afterwards, which the programs test relies on; periodic jobs stay pending
            // throughout.
            jobScheduler.cancel(jobId)
        }
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(job.service.className) as Class<JobService>).create().get()
        service.onStartJob(JobParameters(null, null, jobId, job.extras, null, null, 0, false, false, false, null, null, null))
        // Idling runs onPostExecute on the main looper, after which the job must have called
        // jobFinished.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isJobFinished)
    }

    private fun programs(channelId: Long) = rows(TvContract.buildPreviewProgramsUriForChannel(channelId))

    /**
     * All columns of every row are copied into ContentValues. The sequence ends when moveToNext
     * fails, and use closes the cursor.
     */
    private fun rows(uri: Uri): List<ContentValues> = context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
        generateSequence { if (cursor.moveToNext()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) } else null }.toList()
    }
}
