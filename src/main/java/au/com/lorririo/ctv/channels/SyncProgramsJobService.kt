/*
 * Runs one channel's sync job. The channel id comes from the job extras and a SyncProgramsTask
 * does the work. Its completion ends the job and, for the channel's own job, schedules the next
 * one.
 */
package au.com.lorririo.ctv.channels

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.media.tv.TvContract
import logging.Logger

/**
 * Syncs the preview programs of the job's channel on an AsyncTask, so the job callbacks return at
 * once. A content-trigger job fires only once, so after it runs it is scheduled again.
 */
class SyncProgramsJobService : JobService() {

    private var mSyncProgramsTask: SyncProgramsTask? = null

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        val channelId = jobParameters.extras.getLong(TvContract.EXTRA_CHANNEL_ID)
        Logger.log("$TAG Starting programs sync job ${jobParameters.jobId} for channel $channelId")
        mSyncProgramsTask = @SuppressLint("StaticFieldLeak") object : SyncProgramsTask(applicationContext) {
            override fun onPostExecute(completed: Boolean?) {
                Logger.log("$TAG onPostExecute $completed")
                super.onPostExecute(completed)

                // The second argument asks the scheduler to retry, so a task that returns false is
                // run again.
                this@SyncProgramsJobService.jobFinished(jobParameters, !completed!!)

                // Only the job whose id equals the offset plus this channel id is rescheduled; for
                // channel 3 that is job offset + 3.
                if (jobParameters.jobId.toLong() == ChannelUtil.CHANNEL_JOB_ID_OFFSET + channelId) {
                    ChannelUtil.scheduleSyncingProgramsForChannel(applicationContext, channelId)
                }
            }
        }

        mSyncProgramsTask!!.execute(channelId)
        // Returning true keeps the job alive after this method returns, until jobFinished is
        // called.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        if (mSyncProgramsTask != null) {
            mSyncProgramsTask!!.cancel(true)
        }
        // A cancelled AsyncTask skips onPostExecute, so jobFinished is never called for it.
        // Returning true asks the scheduler to run the job again.
        return true
    }

    companion object {
        private const val TAG = "SyncProgramsJobSvc"
    }
}
