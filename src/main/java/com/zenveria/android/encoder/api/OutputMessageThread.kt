/*
 * Drains queued outgoing messages on a background thread, writing each one straight to the
 * manager's socket, and changes the encoding profile when pings lag or a target profile is set.
 * start launches the worker, and stop only clears keep_running, so the loop ends within about one
 * poll timeout. Every profile change clears keep_running before calling setCurrentProfileIndex, so
 * the worker ends itself after any switch. worker_thread_finished is set on each exit path.
 */
package com.zenveria.android.encoder.api

import com.zenveria.android.encoder.model.OutputMessage
import java.util.Date
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class OutputMessageThread(
    var queue: BlockingQueue<OutputMessage>,
    var em: EncoderManager
) {


    var workerThread: Thread? = null
    /**
     * Written by stop from another thread and read on each loop pass.
     */
    @Volatile var keep_running: Boolean = true
    var worker_thread_finished: Boolean = false

    fun start() {
        keep_running = true

        // Launch worker thread
        workerThread = thread(start = true) {
            workerFunction()
        }
    }

    fun stop() {
        keep_running = false
    }

    private fun workerFunction() {  // a separate thread, work with any data available in the queue

        // Milliseconds at which ping lag first went above 4; 0 means no lag episode is running.
        var cause_of_pause_timestamp: Long = 0

        while(keep_running) {

            var data : OutputMessage?;
            try
            {
                // Get message from queue, waiting up to one second
                data = queue.poll(1000L, TimeUnit.MILLISECONDS)
            }
            catch (e: InterruptedException)
            {
                worker_thread_finished = true;
                return
            }
            if(data != null) {
                em.zenveria_Write_Data_Directly_To_Socket(em.soc, data.data)


                //check ping
                var ping_diff = 0
                if(em.g_send_video_to_zenveria) {
                    // Lag is pings sent minus the last valid ping value received, for example 10
                    // minus 5 gives 5. It stays 0 while video is not sent, so auto decrease cannot
                    // trigger then.
                    ping_diff = em.ping_send_count - em.ping_receive_value
                }
                var remove_from_queue = false
                if(em.auto_decrease_flag) {
                    // auto_decrease_delay is used here as a ping count and further down as
                    // seconds. With a delay of 3 and a lag of 5, the drop happens at once.
                    if (ping_diff > em.auto_decrease_delay) {
                        remove_from_queue = true
                    }

                    if (ping_diff > 4) {
                        if (cause_of_pause_timestamp == 0L) {
                            cause_of_pause_timestamp = Date().time
                        }

                    } else {
                        cause_of_pause_timestamp = 0
                    }
                    // With a delay of 6 and a lag of 5 lasting more than 6 seconds, the drop
                    // happens too. A lag of 4 or less resets the episode.
                    if (cause_of_pause_timestamp != 0L) {

                        val diff_in_seconds: Long =
                            (Date().time - cause_of_pause_timestamp) / (1000)
                        if (diff_in_seconds > em.auto_decrease_delay) {
                            remove_from_queue = true
                        }
                    }

                    if (remove_from_queue) {
                        // Pending messages are discarded and the profile steps down by one with a
                        // floor of 0, so index 2 becomes 1 and index 0 stays 0.
                        queue.clear()
                        var targetProfileIndex = em.currentProfileIndex
                        if (targetProfileIndex > 0) {
                            targetProfileIndex -= 1
                        }
                        // Restarting the change timer makes auto change wait
                        // seconds_between_profile_changes before it moves the profile again.
                        em.profile_change_timer_start_time = Date().time
                        keep_running = false

                        em.setCurrentProfileIndex(targetProfileIndex)
                        // keep_running is already false, so continue goes straight to the loop
                        // test and the worker ends.
                        continue
                    }
                }

            }


            if(em.auto_change_flag){

                // A change happens only while the current profile differs from the target and more
                // than seconds_between_profile_changes have passed since the last change.
                if(em.currentProfileIndex !=em.encoder_target_profile){

                    val diff_in_seconds: Long =( Date().time - em.profile_change_timer_start_time) / (1000);
                    if(diff_in_seconds> em.seconds_between_profile_changes) {


                        // Without progressive change the profile jumps straight to the target.
                        if(!em.progressive_change_flag){
                            keep_running=false;
                            em.profile_change_timer_start_time=Date().time

                            var targetProfileIndex = em.encoder_target_profile;

                            em.setCurrentProfileIndex(targetProfileIndex);

                            continue;

                        }else{
                            // Progressive change moves one step toward the target and is clamped
                            // to the profile list, so current 1 with target 4 becomes 2.
                            var targetProfileIndex = em.currentProfileIndex;

                            // we ARE in auto change....so target profile does not have to be adjusted
                            if(targetProfileIndex<em.encoder_target_profile){
                                targetProfileIndex=targetProfileIndex+1;
                            }else{
                                targetProfileIndex=targetProfileIndex-1;
                            }

                            if(targetProfileIndex<0)targetProfileIndex=0;
                            if(targetProfileIndex>=em.settings.profiles.size)targetProfileIndex= em.settings.profiles.size-1;

                            em.profile_change_timer_start_time=Date().time

                            keep_running=false;
                            em.setCurrentProfileIndex(targetProfileIndex);


                        }


                    }

                }
            }







        }
        worker_thread_finished = true
    }

}
