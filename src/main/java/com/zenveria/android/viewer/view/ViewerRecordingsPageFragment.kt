/*
 * Shows one day's recorded files and alarm events next to a video frame, and lets the user pick
 * the date, the hour on a timeline and the cameras the view model filters by. onStart registers
 * observers on the view model's camera, file, time span, event and video parameter data. These
 * observers rebuild the list adapters and toggle the empty-state views; when new video dimensions
 * arrive, they build and size a fresh SurfaceView whose creation starts the decoder. onStop
 * removes those observers and clears the file lists, onResume loads today's data and starts the
 * stream, and onPause stops it. The highlighted timeline row in lastScrollPosition is shared by
 * the tap handler, the timeline scroll listener, recordScroll (driven by drags at the ends of the
 * records list) and rescaleSurface.
 */
package com.zenveria.android.viewer.view

import android.app.DatePickerDialog
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenveria.android.R
import com.zenveria.android.databinding.DialogBottomCameraFilterBinding
import com.zenveria.android.databinding.FragmentViewerRecordingsPageBinding
import com.zenveria.android.extensions.takeScreenshot
import com.zenveria.android.viewer.adapter.CameraFilterAdapter
import com.zenveria.android.viewer.adapter.EventsListAdapter
import com.zenveria.android.viewer.adapter.PlaybackLiveListAdapter
import com.zenveria.android.viewer.adapter.TimeListAdapter
import com.zenveria.android.viewer.model.AlarmEvent
import com.zenveria.android.viewer.model.VideoFileData

import java.util.Calendar

import kotlin.math.round

import org.joda.time.DateTime

/**
 * Acts as its own SurfaceHolder.Callback; the callback is attached to each new SurfaceView built
 * in the videoParams observer.
 */
class ViewerRecordingsPageFragment : BaseViewerFragment(), SurfaceHolder.Callback {

    /**
     * Non-null view of _binding, which onCreateView sets; reading it before that throws.
     */
    internal val binding get() = _binding!!
    private var _binding: FragmentViewerRecordingsPageBinding? = null
    /**
     * Whether listCl is shown; flipped by iconExpand and starts true.
     */
    private var expanded = true
    /**
     * Built anew in each onStart and fed every touch on the records list, so RecordListener can
     * spot drags at the list's ends.
     */
    private lateinit var recordsListener: GestureDetectorCompat
    /**
     * Replaced on every non-empty eventList emission.
     */
    private lateinit var eventsListAdapter: EventsListAdapter
    /**
     * Replaced on every fileList emission; the touch handler reads its itemCount to scroll to the
     * list's end.
     */
    private lateinit var liveFilesListAdapter: PlaybackLiveListAdapter
    private lateinit var timeListAdapter: TimeListAdapter
    /**
     * Stays null until cameraList emits a non-empty list; while it is null the filter button only
     * shows a toast.
     */
    private var cameraFilterAdapter: CameraFilterAdapter? = null
    /**
     * Last date picked, used to reopen the picker on it; the month is zero-based as in
     * Calendar.MONTH and DatePickerDialog, and all three start at today.
     */
    private var lastYear = Calendar.getInstance().get(Calendar.YEAR)
    private var lastMonth = Calendar.getInstance().get(Calendar.MONTH)
    private var lastDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    /**
     * Whether the last fileList emission left the day with records; eventClick reads it to choose
     * between the records stub and the timeline.
     */
    private var gotRecords = false
    /**
     * Whether the last eventList emission held events; eventClick reads it to decide whether the
     * events stub shows.
     */
    private var gotEvents = false
    /**
     * Makes the camera filter apply to the first fileList emission that has records; cleared after
     * that emission even when no camera adapter exists yet.
     */
    private var firstCheck = true
    /**
     * True while the events list is shown instead of the timeline and records list; flipped only
     * by eventClick.
     */
    private var showEvent = false
    /**
     * Set once a file or event is opened, so onPause also stops playback.
     */
    private var filePlaying = false
    /**
     * Highlighted timeline row. Row r stands for hour r - 1: the tap handler filters row 5 as hour
     * 4, and the scroll listener filters hour h while highlighting row h + 1.
     */
    private var lastScrollPosition = 0
    /**
     * Lets recordScroll step only one hour per touch; cleared on ACTION_UP on the records list.
     */
    private var isBlocked = false
    /**
     * Set when recordScroll steps back an hour, so the next ACTION_UP scrolls the records list to
     * its end.
     */
    private var scrollDown = false
    /**
     * First visible timeline row the scroll listener last filtered by, so settling again on the
     * same window does not filter again.
     */
    private var current = 0
    /**
     * Replaced each time videoParams emits true; code that can run earlier checks isInitialized
     * first.
     */
    internal lateinit var surfaceView: SurfaceView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment manager adds the returned root.
        _binding = FragmentViewerRecordingsPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires the timeline, date, expand, screenshot, view-toggle and camera-filter controls; the
     * data itself arrives later through the observers registered in onStart.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only rows 1 to 24 filter, each by the hour one below it, so tapping row 5 filters hour
        // 4; row 0 changes no hour.
        timeListAdapter = TimeListAdapter { position ->
            if (position in 1..24)
                viewModel.filterListForHour(position-1)

            // Row 0 leaves the timeline and lastScrollPosition as they are.
            if (position >0 ) {

                // Scrolls one row past the tapped one in the direction of travel so its neighbour
                // comes into view: going from row 3 to row 5 scrolls to 6, from 5 to 3 scrolls to
                // 2, and tapping the current row does not scroll.
                when {
                    position - lastScrollPosition > 0 -> {
                        binding.eventTimer.smoothScrollToPosition(position + 1)
                    }
                    position - lastScrollPosition < 0 -> {
                        binding.eventTimer.smoothScrollToPosition(position - 1)
                    }
                }

                // Kept for the next tap's direction and for recordScroll and rescaleSurface.
                lastScrollPosition = position
            }

        }

        // Snaps the timeline to whole rows after a fling, so it comes to rest on row boundaries.
        val snapHelper = LinearSnapHelper()
        binding.eventTimer.apply {
            adapter = timeListAdapter
            // A one-span vertical grid behaves as a plain list; the scroll listener casts to
            // GridLayoutManager, so the type must stay.
            layoutManager = GridLayoutManager(requireContext(), 1, GridLayoutManager.VERTICAL, false)
        }

        snapHelper.attachToRecyclerView(binding.eventTimer)

        // Filters by hour when the timeline is dragged, not only tapped; it reacts to every
        // scroll-state change, including the settle to idle.
        binding.eventTimer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val lm = binding.eventTimer.layoutManager as GridLayoutManager

                // Is -1 when no rows are shown, which the check below ignores.
                val firstVisible = lm.findFirstVisibleItemPosition()

                // Acts only when exactly three rows are visible, e.g. first 4 and last 6. Then
                // firstVisible is the hour to show and row firstVisible + 1 is highlighted.
                if (lm.findLastVisibleItemPosition() - firstVisible != 2) return

                // Acts only on a new window. With rows 4 to 6 visible, hour 4 is filtered and the
                // middle row 5 is highlighted, matching the tap mapping; lastScrollPosition
                // follows so taps and recordScroll continue from that row.
                if (firstVisible >= 0 && firstVisible != current) {
                    current = firstVisible
                    viewModel.filterListForHour(firstVisible)
                    timeListAdapter.itemClicked = firstVisible + 1
                    lastScrollPosition = firstVisible + 1
                    // Rebinds every row so the new itemClicked value shows.
                    timeListAdapter.notifyDataSetChanged()
                }
            }
        })

        binding.icBack.setOnClickListener { requireActivity().onBackPressed() }

        with(binding) {

            // Toggles listCl, the arrow icon and expanded together.
            iconExpand.setOnClickListener {
                when {
                    expanded -> {
                        iconExpand.setImageResource(R.drawable.ic_expand_more)
                        listCl.visibility = GONE
                        expanded = false
                    }
                    !expanded -> {
                        iconExpand.setImageResource(R.drawable.ic_expand_less)
                        listCl.visibility = VISIBLE
                        expanded = true
                    }
                }
            }

            // Shows today in dd.MM.yyyy until a date is picked.
            dateTv.text = DateTime(System.currentTimeMillis()).toString("dd.MM.yyyy")

            // A pick reloads files and events for that day's midnight timestamp, updates the date
            // text, hides recEmpty and returns the timeline to its top.
            dateTv.setOnClickListener {
                showDatePickerDialog {
                    viewModel.loadFilesForDate(it)

                    viewModel.loadEventsForDate(it)
                    binding.dateTv.text = DateTime(it).toString("dd.MM.yyyy")
                    recEmpty.visibility = GONE
                    eventTimer.smoothScrollToPosition(0)
                }
            }
            // Same steps as the date text's handler.
            iconCalendar.setOnClickListener {
                showDatePickerDialog {
                    viewModel.loadFilesForDate(it)
                    viewModel.loadEventsForDate(it)
                    binding.dateTv.text = DateTime(it).toString("dd.MM.yyyy")
                    recEmpty.visibility = GONE
                    eventTimer.smoothScrollToPosition(0) }
            }

            // Every event also goes to recordsListener, and returning false leaves the
            // RecyclerView its own scrolling. ACTION_UP ends the touch, so isBlocked is cleared
            // and recordScroll may step again on the next drag.
            eventRv.setOnTouchListener { _, event ->

                if (event.action == MotionEvent.ACTION_UP) {
                    isBlocked = false

                    if (scrollDown) {
                        // After a step back an hour, the records list is scrolled to its end 25 ms
                        // after release, so it shows its last records.
                        Handler().postDelayed( {
                            eventRv.smoothScrollToPosition(liveFilesListAdapter.itemCount) }, 25)
                        scrollDown = false
                    }
                }

                recordsListener.onTouchEvent(event)
                return@setOnTouchListener false }

            // Acts on ACTION_DOWN only and consumes every event, a null one included, so nothing
            // else on the icon handles the touch.
            iconScreen.setOnTouchListener { _, event ->

                if (event == null) return@setOnTouchListener true

                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {


                        // animateScreenShoot receives the capture as a callback, which is run on
                        // the UI thread.
                        animateScreenShoot(pnlFlash) {
                            requireActivity().runOnUiThread {
                                // Nothing to take before the first video surface is built.
                                if (this@ViewerRecordingsPageFragment::surfaceView.isInitialized) takeScreenshot(
                                    surfaceView,
                                    surfaceView.holder.surface
                                )
                            }
                        }
                    }
                }
                return@setOnTouchListener true }

            // Both icons call eventClick, which flips the view whichever icon is pressed.
            iconList.setOnClickListener { eventClick() }

            iconEvents.setOnClickListener { eventClick() }

            // Opens the camera filter sheet only when a camera adapter exists; the timeline is
            // first scrolled to its top.
            iconFilter.setOnClickListener {

                val cameras = cameraFilterAdapter ?: run {
                    Toast.makeText(
                    requireContext(), "No available cameras", Toast.LENGTH_SHORT)
                        .show()

                    return@setOnClickListener
                }
                binding.eventTimer.smoothScrollToPosition(0)
                val dialog = BottomSheetDialog(requireContext())
                val dialogBinding = DialogBottomCameraFilterBinding
                    .inflate(LayoutInflater.from(requireContext()), null, false)


                with(dialogBinding) {

                    // The sheet shows the same adapter instance each time, so checks stay on it
                    // until a new cameraList emission replaces it.
                    cameraList.adapter = cameras
                    cameraList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

                    iconClose.setOnClickListener {
                        dialog.dismiss()
                    }

                }
                // The filter is applied once, when the sheet closes by the close icon or any other
                // dismissal, using the checked cameras; recEmpty is hidden before the new list
                // arrives.
                dialog.setOnDismissListener {
                    binding.recEmpty.visibility = GONE
                    viewModel.filterListForCameras(cameraFilterAdapter!!.checkedList)
                }
                dialog.setContentView(dialogBinding.root)
                dialog.show()
            }
        }

        // Records view is the starting one, matching showEvent being false.
        binding.eventList.visibility = GONE
    }

    /**
     * Marks playback so onPause stops it, then asks the view model for this file.
     */
    internal fun playFile(item: VideoFileData) {
        filePlaying = true

        viewModel.loadFileToPlay(item)
    }

    /**
     * Marks playback so onPause stops it, then asks the view model to play this alarm event.
     */
    internal fun showEvent(item: AlarmEvent) {
        filePlaying = true
        viewModel.loadForEvent(item)
    }

    /**
     * Size changes are not handled here; the frame is sized by the videoParams observer and by
     * rescaleSurface.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    /**
     * Reached once a SurfaceView built by the videoParams observer has its surface; the decoder is
     * started on that holder, and runOnUiThread runs it at once when already on the UI thread.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        requireActivity().runOnUiThread {
            viewModel.codecHelper.startDecoder(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    /**
     * Opens a date picker on the last picked day and hands tsListener that day's midnight in
     * milliseconds, in the default time zone.
     */
    private fun showDatePickerDialog(tsListener: (ts: Long) -> Unit) {

        // The picker's month is zero-based and Joda's is one-based, hence month + 1: picker month
        // 0 becomes Joda month 1.
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val time = DateTime(year, month + 1, day, 0, 0)

            // Stored in picker form so the next dialog opens on this day.
            lastYear = year
            lastMonth = month
            lastDay = day

            tsListener(time.millis)
        }

        // Dates range from the epoch (minDate 0) to now, so no future day can be chosen.
        DatePickerDialog(requireContext(), listener, lastYear, lastMonth, lastDay).apply {
            datePicker.minDate = 0
            datePicker.maxDate = DateTime.now().millis
        }
            .show()
    }

    /**
     * Android calls this only when the activity handles the change itself, so the frame and list
     * are resized here rather than rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        rescaleSurface(newConfig)
    }

    /**
     * Flips between the records view (timeline and records list) and the events view (events
     * list); the shared stub takes the text for the chosen view and is visible only when that view
     * has no data.
     */
    private fun eventClick() {

        showEvent = !showEvent

        // Records view; if the day has no records, the timeline is hidden too.
        if (!showEvent) {

            with(binding) {
                iconList.setImageResource(R.drawable.ic_list_active)
                iconEvents.setImageResource(R.drawable.ic_events)

                eventTimer.visibility = VISIBLE
                eventRv.visibility = VISIBLE

                eventList.visibility = GONE

                eventStub.text = getString(R.string.rec_stub)

                when {
                    !gotRecords -> {
                        eventStub.visibility = VISIBLE
                        binding.eventTimer.visibility = GONE
                    }
                    else -> {
                        binding.eventTimer.visibility = VISIBLE

                        eventStub.visibility = GONE
                    }
                }
            }
        } else {
            with(binding) {

                iconEvents.setImageResource(R.drawable.ic_events_active)
                iconList.setImageResource(R.drawable.ic_list)

                eventTimer.visibility = GONE
                eventRv.visibility = GONE

                eventList.visibility = VISIBLE

                eventStub.text = getString(R.string.event_stub)

                when {
                    !gotEvents -> {
                        eventStub.visibility = VISIBLE
                    }
                    else -> {
                        eventStub.visibility = GONE
                    }
                }
            }
        }
    }

    /**
     * Observers use the fragment as owner rather than the view's lifecycle, so onStop removes them
     * by hand and the next onStart can register them again without duplicates.
     */
    override fun onStart() {
        super.onStart()

        recordsListener = GestureDetectorCompat(requireContext(), RecordListener(this))

        // Each non-empty camera list builds a new adapter, with the camera at currentCamera()
        // passed as the second argument; an empty list keeps the old adapter.
        viewModel.cameraList.observe(this) {
            if (it.isNotEmpty()) {
                cameraFilterAdapter = CameraFilterAdapter().apply {
                    submitList(it, it[viewModel.currentCamera()])
                }
            }
        }

        with(viewModel) {

            // Every emission swaps in a new adapter and layout manager; the list is hidden during
            // the swap and shown again after it.
            fileList.observe(this@ViewerRecordingsPageFragment) {

                binding.eventRv.visibility = GONE

                liveFilesListAdapter = PlaybackLiveListAdapter { item -> playFile(item) }
                liveFilesListAdapter.submitList(it)

                binding.eventRv.adapter = liveFilesListAdapter
                binding.eventRv.layoutManager = LinearLayoutManager(requireContext(), LinearLayout.VERTICAL, false)

                binding.eventRv.visibility = VISIBLE
                binding.iconExpand.setImageResource(R.drawable.ic_expand_less)

                when {

                    // No files in the emission or in filteredFileList means the day has none: the
                    // stub is shown and the timeline hidden. When filteredFileList still holds
                    // files but the emission is empty, recEmpty is shown instead and the timeline
                    // stays.
                    it.isEmpty() && filteredFileList.isEmpty() -> {

                            binding.eventStub.visibility = VISIBLE
                            binding.eventTimer.visibility = GONE
                            gotRecords = false
                        }
                    else -> {
                        binding.recEmpty.visibility = when {
                            it.isEmpty() -> VISIBLE
                            else -> GONE
                        }
                        binding.eventStub.visibility = GONE
                        gotRecords = true
                        binding.eventTimer.visibility = VISIBLE
                        val c = cameraFilterAdapter
                        // Applies the camera filter once, on the first emission with records, and
                        // only if a camera adapter already exists.
                        if (firstCheck && c != null)
                            viewModel.filterListForCameras(c.checkedList)

                        firstCheck = false
                    }
                }

            }

            // The adapter gets one row more than timeSpan; for example a time span of 24 gives
            // rows 0 to 24, of which the tap handler maps rows 1 to 24 to hours 0 to 23.
            timeSpan.observe(this@ViewerRecordingsPageFragment) {
                timeListAdapter.setupTimeLine(it + 1)
            }

            // A non-empty list brings a new adapter that gets viewModel.cameraPair before the
            // events. In the empty case the stub is shown only while the events view is up.
            eventList.observe(this@ViewerRecordingsPageFragment) { eventsList ->

                when {
                    eventsList.isNotEmpty() -> {
                        binding.eventStub.visibility = GONE

                        eventsListAdapter = EventsListAdapter { item -> showEvent(item) }
                        eventsListAdapter.submitCameraList(viewModel.cameraPair)

                        binding.eventList.apply {
                            adapter = eventsListAdapter
                            layoutManager = LinearLayoutManager(
                                requireContext(),
                                LinearLayout.VERTICAL,
                                false
                            )
                        }
                        eventsListAdapter.submitList(eventsList)

                        gotEvents = true
                    }
                    else -> {
                        // A day without events empties the list; the events view shows its stub.
                        gotEvents = false
                        binding.eventList.adapter = null
                        if (showEvent) binding.eventStub.visibility = VISIBLE
                    }
                }
            }

            // True means new video dimensions are ready. Posting false afterwards makes the value
            // re-delivered after the next onStart return early instead of rebuilding the surface.
            videoParams.observe(this@ViewerRecordingsPageFragment) {
                if (it != true) return@observe

                requireActivity().runOnUiThread {

                    // Removes the previous surface so the frame holds only one.
                    binding.videoFrame.removeAllViews()

                    surfaceView = SurfaceView(requireContext())
                    binding.videoFrame.addView(surfaceView)

                    val params =
                        binding.videoFrame.layoutParams as ConstraintLayout.LayoutParams

                    // Screen size in pixels, from the deprecated defaultDisplay API.
                    val display = requireActivity().windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)

                    val orientation = requireActivity().resources.configuration.orientation

                    val vMinSize: Int

                    // Video side that is matched against the screen side for the current orientation
                    vMinSize = when (orientation) {
                        // In portrait a 1920 x 1080 video matches its longer side, 1920, to the
                        // screen width; in landscape its shorter side, 1080, to the screen height.
                        Configuration.ORIENTATION_PORTRAIT -> if (viewModel.codecHelper.videoWidth - viewModel.codecHelper.videoHeight > 0 ) {
                            viewModel.codecHelper.videoWidth
                        } else viewModel.codecHelper.videoHeight
                        else -> {
                            if (viewModel.codecHelper.videoWidth - viewModel.codecHelper.videoHeight > 0 ) {
                                viewModel.codecHelper.videoHeight
                            } else {
                                viewModel.codecHelper.videoWidth
                            }
                        }
                    }

                    // Screen width in portrait, full screen height in landscape.
                    val sMaxSize = when (orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> size.x
                        else -> size.y
                    }

                    // Example: a 1920 x 1080 video on a 1080-wide portrait screen gives 1080 /
                    // 1920 = 0.5625 and a 1080 x 608 frame, since Kotlin's round takes 607.5 to
                    // the even 608.
                    var scaleFactor = sMaxSize.toFloat() / vMinSize

                    // Scales above 5 lose 0.3, so 5.625 becomes 5.325.
                    if (scaleFactor > 5f)
                        scaleFactor -= 0.3f

                    params.width = round(viewModel.codecHelper.videoWidth * scaleFactor).toInt()
                    params.height = round(viewModel.codecHelper.videoHeight * scaleFactor).toInt()


                    binding.videoFrame.layoutParams = params
                    surfaceView.requestLayout()
                    // The fragment becomes this surface's callback, so surfaceCreated starts the
                    // decoder once the new surface exists.
                    surfaceView.holder.addCallback(this@ViewerRecordingsPageFragment)

                    // Resets the flag so each true builds the surface only once.
                    viewModel.videoParams.postValue(false)
                }
            }

        }
    }

    /**
     * Redoes the observer's frame sizing after a configuration change, but in landscape takes the
     * calendar bar's height off the screen height; it then sets the list's maximum height and
     * re-scrolls the timeline.
     */
    private fun rescaleSurface(newConfig: Configuration) {

        val params = binding.videoFrame.layoutParams as ConstraintLayout.LayoutParams

        val display = requireActivity().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val orientation = requireActivity().resources.configuration.orientation

        val vMinSize: Int

        vMinSize = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> if (viewModel.codecHelper.videoWidth - viewModel.codecHelper.videoHeight > 0 ) {
                viewModel.codecHelper.videoWidth
            } else viewModel.codecHelper.videoHeight
            else -> {
                if (viewModel.codecHelper.videoWidth - viewModel.codecHelper.videoHeight > 0 ) {
                    viewModel.codecHelper.videoHeight
                } else viewModel.codecHelper.videoWidth            }
        }

        // In landscape the calendar bar takes part of the screen height
        val sMaxSize = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> size.x.toFloat()
            else -> size.y.toFloat() - binding.calendar.height
        }

        // Example: a 2340 x 1080 landscape screen with a 120-pixel calendar bar and a 1920 x 1080
        // video gives 960 / 1080 ≈ 0.889 and a 1707 x 960 frame.
        var scaleFactor = sMaxSize / vMinSize

        if (scaleFactor > 5f)
            scaleFactor -= 0.3f

        params.width = round(viewModel.codecHelper.videoWidth * scaleFactor).toInt()
        params.height = round(viewModel.codecHelper.videoHeight * scaleFactor).toInt()

        binding.videoFrame.layoutParams = params
        // Before the first video surface is built there is only the frame to size.
        if (this::surfaceView.isInitialized) surfaceView.requestLayout()

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // In landscape the list may take half of the height left under the calendar bar,
                // e.g. (1080 - 120) / 2 = 480 pixels.
                binding.listCl.maxHeight = (size.y - binding.calendar.height) / 2

                // Brings the highlighted row back into view: row 1 scrolls to the top, row
                // listCount - 1 to listCount, and any other row r to r + 2, e.g. row 7 to 9.
                when (lastScrollPosition) {
                    1 -> binding.eventTimer.smoothScrollToPosition(0)
                    timeListAdapter.listCount - 1 -> binding.eventTimer.smoothScrollToPosition (timeListAdapter.listCount)
                    else -> {
                        binding.eventTimer.smoothScrollToPosition(lastScrollPosition + 2)
                    }
                }
            }
            else -> {
                val factor = 0.5f

                binding.listCl.maxHeight = (factor + newConfig.densityDpi * 280).toInt()
            }
        }
    }

    /**
     * Removes the observers before clearing the data, so the emptied fileList reaches only the
     * observer registered by the next onStart; currentDay goes back to today.
     */
    override fun onStop() {
        super.onStop()

        with(viewModel) {
            videoParams.removeObservers(this@ViewerRecordingsPageFragment)
            fileList.removeObservers(this@ViewerRecordingsPageFragment)
            timeSpan.removeObservers(this@ViewerRecordingsPageFragment)
            eventList.removeObservers(this@ViewerRecordingsPageFragment)
            cameraList.removeObservers(this@ViewerRecordingsPageFragment)
            fileList.postValue(emptyList())
            viewModel.filteredFileList.clear()
            currentDay = DateTime.now().dayOfMonth
        }
    }

    /**
     * Loads today's events and files on every resume; the stream starts 300 ms later through a
     * Handler on the main thread.
     */
    override fun onResume() {
        super.onResume()

        viewModel.loadEventsForToday()

        viewModel.loadFilesForToday()

        Handler().postDelayed( { viewModel.startStream() }, 300)

    }

    /**
     * Stops playback only after a file or event was opened; the stream is always stopped.
     */
    override fun onPause() {
        super.onPause()

        if (filePlaying)
            viewModel.stopPlayback()

        viewModel.stopStream()
    }

    // Moves the hour timeline when the records list is scrolled past its end or start
    fun recordScroll(upDown: Boolean) {

        // upDown is true for an upward drag. At the list's bottom it moves to the next row, at its
        // top to the previous one. No hour is filtered here; that is left to the timeline's scroll
        // listener.
        when {
            upDown && !binding.eventRv.canScrollVertically(1) -> {

                // Stops at listCount; isBlocked then allows one step per touch.
                if (lastScrollPosition == timeListAdapter.listCount) return

                if (isBlocked) return

                isBlocked = true

                // Example: from row 3, lastScrollPosition becomes 4, itemClicked 5 and the
                // timeline scrolls to 5; from row 0 it becomes 1 and scrolls to 3.
                timeListAdapter.itemClicked = ++lastScrollPosition + 1
                timeListAdapter.notifyDataSetChanged()

                binding.eventTimer.smoothScrollToPosition(when (lastScrollPosition) {
                    1 -> lastScrollPosition + 2
                    else -> lastScrollPosition + 1
                })

            }

            !upDown && !binding.eventRv.canScrollVertically(-1) -> {
                // Row 1 is the first hour, so there is no step back from it.
                if (lastScrollPosition <= 1) return

                if (isBlocked) return

                isBlocked = true

                // Example: from row 5, both lastScrollPosition and itemClicked become 4 and the
                // timeline scrolls to 3.
                timeListAdapter.itemClicked = --lastScrollPosition
                timeListAdapter.notifyDataSetChanged()

                binding.eventTimer.smoothScrollToPosition(lastScrollPosition - 1)

                scrollDown = true
            }

        }
    }

    /**
     * Turns vertical drags on the records list into recordScroll calls; a call is made only when a
     * step no longer exceeds the largest step stored for that direction.
     */
    private class RecordListener(private val callBack: ViewerRecordingsPageFragment):
        GestureDetector.SimpleOnGestureListener() {

        /**
         * Largest step in the current direction; it is kept across gestures and only overwritten
         * by a larger step or a step in the other direction.
         */
        private var lastDistance = 0F

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {

            // distanceY is positive when the finger moves up. Example: steps of 4, 6 and 5 store
            // 4, then 6, and the 5 calls recordScroll(true); with lastDistance at -3, a step of -5
            // is stored and a later -2 calls recordScroll(false).
            when {
                distanceY > 0 -> {
                    when {
                        lastDistance < distanceY -> lastDistance = distanceY
                        else -> callBack.recordScroll(true)
                    }
                }

                distanceY < 0 -> {
                    when {
                        lastDistance > distanceY -> lastDistance = distanceY
                        else -> callBack.recordScroll(false)
                    }
                }
            }

            // The base listener returns false, so the scroll is not reported as consumed.
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

    }
}
