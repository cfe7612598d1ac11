/*
 * Plays a live camera stream and turns taps and drags on it into pan, tilt and zoom commands, with
 * side dialogs for cameras, auxiliaries, presets, tours, profiles, bookmarks, recording and
 * push-to-talk. onViewCreated wires every button to a ViewerViewModel call. onStart subscribes to
 * the model's LiveData to update icons, build list adapters and, when videoParams turns true,
 * build a SurfaceView sized to the video. The SurfaceView's surfaceCreated callback starts the
 * decoder. onResume starts the stream after a 250 ms delay, and onPause stops it and drops the
 * surface. While isLocked is set, camera control is gated: tapping the ptzLock overlay unlocks it,
 * lockTimer re-locks it after a set time without camera input, and checkTimer hides the overlay
 * after 5 seconds.
 */
package com.zenveria.android.viewer.view

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Display
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenveria.android.R
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.databinding.FragmentViewerLivepageBinding
import com.zenveria.android.databinding.ItemBottomDialogAuxBinding
import com.zenveria.android.databinding.ItemBottomDialogCamerasBinding
import com.zenveria.android.databinding.ItemChoiceDialogBinding
import com.zenveria.android.extensions.takeScreenshot
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.adapter.AuxListAdapter
import com.zenveria.android.viewer.adapter.CameraListAdapter

import java.util.Timer
import java.util.TimerTask

import kotlin.math.round

import org.joda.time.DateTime

class ViewerLivePageFragment : BaseViewerFragment(), SurfaceHolder.Callback {
    private var _binding: FragmentViewerLivepageBinding? = null
    /**
     * Non-null view of _binding. It is valid from onCreateView onward and throws if read before
     * then.
     */
    private val binding get() = _binding!!
    /**
     * A new SurfaceView is built each time videoParams signals true, so other code checks
     * isInitialized before using it.
     */
    lateinit var surfaceView: SurfaceView
    private lateinit var longClickListener: GestureDetectorCompat
    private lateinit var commandListener: PTZCommandListener
    lateinit var dialog: BottomSheetDialog
    /**
     * Time in epoch milliseconds of the last drag command sent. Drags are throttled to one command
     * per 250 ms against this value.
     */
    private var moveTime: Long = 0
    private lateinit var cameraAdapter: CameraListAdapter
    private lateinit var auxiliariesAdapter: AuxListAdapter
    /**
     * Local push-to-talk state. While true, pttObserver ignores status updates so the talking icon
     * is not overwritten.
     */
    private var pttOnOff = false
    private var isLocked = true
    private lateinit var checkTimer: Timer
    /**
     * Tells whether checkTimer holds a pending task. This guard is needed because the lateinit
     * timer cannot be cancelled before its first assignment.
     */
    private var checkTimerSet = false
    /**
     * Re-lock timer. It is replaced on every camera-control touch, so the lock only returns after
     * a quiet period.
     */
    private var lockTimer: Timer? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerLivepageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setupCodecHelper()
        binding.ivRecStatus.visibility = View.GONE
        binding.ivClose.setOnClickListener {
            viewModel.disconnectVideo()
            val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment_viewer)
            navController.popBackStack()
        }
        binding.ivBookmark.setOnClickListener {
            // The time is taken when the icon is tapped, not when OK is pressed, so the bookmark
            // marks the moment the user reacted.
            val time = DateTime.now()
            val builder = AlertDialog.Builder(requireContext())
            val itemChoiceDialogBinding =
                ItemChoiceDialogBinding.inflate(layoutInflater, null, false)
            itemChoiceDialogBinding.titleTv.setText(R.string.create_bookmark)
            itemChoiceDialogBinding.subtitleTv.setText(R.string.bookmark_name)
            itemChoiceDialogBinding.etChoice.filters = arrayOf(Utils.inputFilter)
            // The dialog cannot be cancelled from outside, so only the OK and Cancel handlers
            // close it.
            builder.setCancelable(false)
            val dialogInside = builder.create()
            itemChoiceDialogBinding.tvOk.setOnClickListener {
                val bookmarkName = itemChoiceDialogBinding.etChoice.text.toNormalString().trim()
                viewModel.bookmarkEncoder(bookmarkName, time)
                dialogInside.dismiss()
            }
            itemChoiceDialogBinding.tvCancel.setOnClickListener {
                dialogInside.dismiss()
            }
            dialogInside.setView(itemChoiceDialogBinding.root)
            dialogInside.show()
        }
        binding.ivAux.setOnClickListener {
            // auxiliariesAdapter is only built by the auxiliariesList observer for a non-empty
            // list, so an empty or null list shows a toast instead.
            if (!viewModel.auxiliariesList.value.isNullOrEmpty()) {
                // The dialog field is reassigned each time so the camera adapter's callback
                // dismisses whichever sheet is open now.
                dialog = BottomSheetDialog(requireContext())
                val layoutInflater = LayoutInflater.from(requireContext())
                val itemBottomDialogAuxBinding =
                    ItemBottomDialogAuxBinding.inflate(layoutInflater, null, false)
                itemBottomDialogAuxBinding.title.setText(R.string.aux_pick)
                itemBottomDialogAuxBinding.auxRv.adapter = auxiliariesAdapter
                itemBottomDialogAuxBinding.auxRv.layoutManager = LinearLayoutManager(context,
                    RecyclerView.VERTICAL,
                    false)
                dialog.setContentView(itemBottomDialogAuxBinding.root)
                dialog.dismissWithAnimation = true
                dialog.show()
                // The sheet is forced open at full height, and peekHeight sets the collapsed
                // height to 150 pixels.
                val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(bottomSheet as FrameLayout)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = 150
            } else {
                Toast.makeText(requireContext(), R.string.no_aux, Toast.LENGTH_SHORT).show()
            }
        }
        binding.ivCam.setOnClickListener {
            // cameraAdapter exists only after the first non-empty camera list arrives in onStart.
            if (this::cameraAdapter.isInitialized) {
                dialog = BottomSheetDialog(requireContext())
                val layoutInflater = LayoutInflater.from(requireContext())
                val itemBottomDialogCamerasBinding =
                    ItemBottomDialogCamerasBinding.inflate(layoutInflater, null, false)
                itemBottomDialogCamerasBinding.cameraRv.adapter = cameraAdapter
                itemBottomDialogCamerasBinding.cameraRv.layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL, false)
                dialog.setContentView(itemBottomDialogCamerasBinding.root)
                dialog.dismissWithAnimation = true
                dialog.show()
                val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(bottomSheet as FrameLayout)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = 150
            } else {
                Toast.makeText(requireContext(), getString(R.string.no_cameras), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        binding.ivPreset.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            val itemChoiceDialogBinding =
                ItemChoiceDialogBinding.inflate(layoutInflater, null, false)
            itemChoiceDialogBinding.apply {
                titleTv.setText(R.string.choose_preset)
                subtitleTv.setText(R.string.preset_numbers)
                etChoice.inputType = InputType.TYPE_CLASS_NUMBER
            }
            builder.setCancelable(false)
            val dialogInside = builder.create()
            itemChoiceDialogBinding.tvOk.setOnClickListener {
                val presetStr = itemChoiceDialogBinding.etChoice.text.toNormalString().trim()
                // A blank entry shows an error. A number outside 1 to 255, however long, keeps the
                // dialog open with no message.
                if (!presetStr.isBlank()) {
                    // A value that is not a number becomes 0, which fails the range check below.
                    val preset = presetStr.toIntOrNull() ?: 0
                    if (preset in 1..255) {
                        viewModel.pickedPreset(preset)
                        dialogInside.dismiss()
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.preset_wrong, Toast.LENGTH_SHORT)
                        .show()
                }
            }
            itemChoiceDialogBinding.tvCancel.setOnClickListener {
                dialogInside.dismiss()
            }
            dialogInside.setView(itemChoiceDialogBinding.root)
            dialogInside.show()
        }
        binding.ivTour.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            val itemChoiceDialogBinding =
                ItemChoiceDialogBinding.inflate(layoutInflater, null, false)
            itemChoiceDialogBinding.apply {
                titleTv.setText(R.string.choose_tour)
                subtitleTv.setText(R.string.tour_numbers)
                etChoice.inputType = InputType.TYPE_CLASS_NUMBER
            }
            builder.setCancelable(false)
            val dialogInside = builder.create()
            itemChoiceDialogBinding.tvOk.setOnClickListener {
                val tourStr = itemChoiceDialogBinding.etChoice.text.toNormalString().trim()
                if (!tourStr.isBlank()) {
                    // Example: "07" parses to 7 and is sent. "0" and "256" stay in the dialog, and
                    // "abc" becomes 0 and also stays.
                    val tour = tourStr.toIntOrNull() ?: 0
                    if (tour in 1..255) {
                        viewModel.pickedTour(tour)
                        dialogInside.dismiss()
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.tour_wrong, Toast.LENGTH_SHORT).show()
                }
            }
            itemChoiceDialogBinding.tvCancel.setOnClickListener {
                dialogInside.dismiss()
            }
            dialogInside.setView(itemChoiceDialogBinding.root)
            dialogInside.show()
        }
        binding.ivProfiles.setOnClickListener {
            val popup = PopupMenu(requireContext(), it, Gravity.START)
            // Each menu item id is its profile index, so pickedProfile receives the index
            // directly. The profile the client reports as current is drawn in red.
            for(profileIndex in 0 until viewModel.profileList.size) {
                if(viewModel.videoClient!!.current_profile.toInt() == profileIndex) {
                    val styledName = SpannableString(viewModel.profileList[profileIndex]).apply {
                        setSpan(ForegroundColorSpan(Color.RED), 0, this.length, 0)
                    }
                    popup.menu.add(Menu.NONE, profileIndex, Menu.NONE, styledName)
                } else {
                    popup.menu.add(Menu.NONE, profileIndex, Menu.NONE, viewModel.profileList[profileIndex])
                }
            }
            popup.setOnMenuItemClickListener { item ->
                viewModel.pickedProfile(item.itemId)
                true
            }
            popup.show()
        }

        binding.apply {
            if (viewModel.viewer.showBandwidth) {
                tvCodec.visibility = View.VISIBLE
                tvKbps.visibility = View.VISIBLE
            }
        }
        // The lock applies only when ptzLockDuration is 0 to 3. Outside that range control starts
        // unlocked, and startLockTimer never schedules a re-lock.
        isLocked = viewModel.viewer.ptzLockDuration in 0..3
        // The screenshot fires on ACTION_DOWN after the flash animation ends. Returning true
        // consumes every event, so no click is delivered.
        binding.ivScreen.setOnTouchListener { _, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                binding.pnlFlash.animateScreenShoot {
                    requireActivity().runOnUiThread {
                        // Nothing to take before the first video surface is built.
                        if (this::surfaceView.isInitialized)
                            takeScreenshot(surfaceView, surfaceView.holder.surface)
                    }
                }
            }
            true
        }

        // The optional panels are nullable bindings, present only in some layouts. Posting hideUI
        // lets its observer apply the same state again later.
        binding.ivHideUI.setOnClickListener {
            binding.apply {
                topPanel?.visibility = View.GONE
                infoPanel?.visibility = View.GONE
                pttPanel?.visibility = View.GONE
                leftPanel?.visibility = View.GONE
                rightPanel?.visibility = View.GONE
                tvCodec.visibility = View.GONE
                tvKbps.visibility = View.GONE
                navPanel.visibility = View.GONE
                ivShowUI.visibility = View.VISIBLE
            }
            viewModel.hideUI.postValue(true)
        }

        // While locked, touches only show the lock overlay and restart its 5 second hide timer.
        // While unlocked, each touch restarts the re-lock countdown, press starts the zoom and
        // release stops it.
        binding.ivZoomIn.setOnTouchListener { _, motionEvent ->
            if (isLocked) {
                requireActivity().runOnUiThread {
                    binding.ptzLock.visibility = View.VISIBLE
                }
                startCheckTimer()
            } else {
                startLockTimer()
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // zoom in
                    viewModel.ptzSendCommand(11, 0,0)
                } else if(motionEvent.action == MotionEvent.ACTION_UP) {
                    sendStopCommand()
                }
            }
            return@setOnTouchListener true
        }
        // Same lock handling as zoom in, with the zoom-out command.
        binding.ivZoomOut.setOnTouchListener { _, motionEvent ->
            if (isLocked) {
                requireActivity().runOnUiThread {
                    binding.ptzLock.visibility = View.VISIBLE
                }
                startCheckTimer()
            } else {
                startLockTimer()
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // zoom out
                    viewModel.ptzSendCommand(12, 0,0)
                } else if(motionEvent.action == MotionEvent.ACTION_UP) {
                    sendStopCommand()
                }
            }
            return@setOnTouchListener true
        }

        // Shows a "sending" icon at once. The currentCameraStatus observer replaces it once the
        // new recording state arrives.
        binding.ivRecStatus.setOnClickListener {
            binding.ivRecStatus.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_record_send
                )
            )
            binding.ivRecStatus.visibility = View.VISIBLE
            viewModel.sendRecordStatus()
        }

        // Unlocks camera control. The green fade runs while visibility is set to GONE, and black
        // is restored for the next time the overlay shows. lockTimer is not started here; the next
        // control touch starts it.
        binding.ptzLock.setOnClickListener {
            checkTimer.cancel()
            binding.ptzLock.setBackgroundColor(Color.GREEN)
            val anim = AlphaAnimation(1.0f, 0.0f)
            anim.duration = 1000
            it.startAnimation(anim)
            binding.ptzLock.visibility = View.GONE
            binding.ptzLock.setBackgroundColor(Color.BLACK)
            isLocked = false
        }

        binding.ivShowUI.setOnClickListener {
            binding.apply {
                topPanel?.visibility = View.VISIBLE
                infoPanel?.visibility = View.VISIBLE
                pttPanel?.visibility = View.VISIBLE
                leftPanel?.visibility = View.VISIBLE
                rightPanel?.visibility = View.VISIBLE
                // The codec and bitrate labels return only if the viewer is set to show bandwidth.
                if (viewModel.viewer.showBandwidth) {
                    tvCodec.visibility = View.VISIBLE
                    tvKbps.visibility = View.VISIBLE
                }
                navPanel.visibility = View.VISIBLE
                ivShowUI.visibility = View.GONE
            }
            viewModel.hideUI.postValue(false)
        }

        binding.ivRec.setOnClickListener {
            findNavController().navigate(R.id.action_livePage_to_recordings)
        }
        binding.recTv.setOnClickListener {
            findNavController().navigate(R.id.action_livePage_to_recordings)
        }
        binding.ivMap.setOnClickListener {
            findNavController().navigate(R.id.action_livePage_to_map)
        }
        binding.mapTv.setOnClickListener {
            findNavController().navigate(R.id.action_livePage_to_map)
        }
        // With pttPressandHold set, each press flips and sends the state, so talk stays on between
        // presses: the first press sends true, the next sends false. Otherwise a press flips the
        // state to true and sends true, and the release flips it back and sends false.
        binding.ivPtt.setOnTouchListener { _, motionEvent ->
            if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                pttOnOff = !pttOnOff
                binding.ivPtt.setImageResource(if (pttOnOff) R.drawable.ic_ptt_on else R.drawable.ic_ptt)
                if (viewModel.viewer.pttPressandHold) {
                    if (pttOnOff) {
                        viewModel.sendPTTRequest(true)
                    } else {
                        viewModel.sendPTTRequest(false)
                    }
                } else {
                    viewModel.sendPTTRequest(true)
                    binding.ivPtt.setImageResource(R.drawable.ic_ptt_on)
                }
            }
            if (motionEvent.action == MotionEvent.ACTION_UP && !viewModel.viewer.pttPressandHold) {
                pttOnOff = !pttOnOff
                viewModel.sendPTTRequest(false)
                binding.ivPtt.setImageResource(R.drawable.ic_ptt)
            }
            return@setOnTouchListener true
        }

    }

    /**
     * Called by the camera list adapter's item callback.
     */
    internal fun cameraPicked(id: Int) {
        viewModel.cameraPicked(id)
    }

    /**
     * Called by the auxiliary list adapter with the item id and whether to start or stop it.
     */
    internal fun auxPicked(id: Int, isStart: Boolean) {
        viewModel.sendCommand(id, isStart)
    }

    /**
     * Decoding starts only once the surface exists, since it needs the holder to render into.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        requireActivity().runOnUiThread {
            viewModel.codecHelper.startDecoder(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        //NOP
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /**
     * Restarts the 5 second countdown that hides the lock overlay. A cancelled java.util.Timer
     * cannot be scheduled again, so a new Timer is made each time. The task runs on the timer
     * thread, so the view change is posted to the UI thread.
     */
    private fun startCheckTimer() {
        if(checkTimerSet) {
            checkTimer.cancel()
        }
        checkTimerSet = true
        checkTimer = Timer()
        checkTimer.schedule(object : TimerTask() {
            override fun run() {
                requireActivity().runOnUiThread {
                    binding.ptzLock.visibility = View.GONE
                }
                checkTimerSet = false
            }
        }, 5000)
    }

    /**
     * Re-locks camera control after ptzLockTime seconds with no control touch, for example 30
     * gives 30000 ms. Each call cancels the previous countdown. isLocked is written from the timer
     * thread.
     */
    private fun startLockTimer() {
        if(viewModel.viewer.ptzLockDuration in 0..3) {
            lockTimer?.cancel()
            lockTimer = Timer()
            lockTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    isLocked=true
                }
            }, viewModel.viewer.ptzLockTime.toLong() * 1000)
        }
    }

    /**
     * Observers are tied to the fragment's lifecycle and are also removed explicitly in onStop.
     */
    override fun onStart() {
        super.onStart()
        viewModel.codecName.observe(this) {
            binding.tvCodec.text = it
        }
        viewModel.cameraList.observe(this) {
            if(it.isNotEmpty()) {
                // A fresh adapter is built for each non-empty list. Its callback closes the dialog
                // field, which the camera button set when opening the sheet.
                cameraAdapter = CameraListAdapter { id ->
                    cameraPicked(id)
                    dialog.dismiss()
                }
                // Marks the camera currently shown so the list can highlight it.
                val currentCamera = viewModel.currentCamera()
                cameraAdapter.submitList(it)
                cameraAdapter.current = currentCamera
            }
        }
        viewModel.waitingForSource.observe(this) { waitingFlag ->
            binding.w84s.visibility = if (waitingFlag) View.VISIBLE else View.GONE
        }
        viewModel.bitRate.observe(this) {
            binding.tvKbps.text = "$it kb/s"
        }
        viewModel.auxiliariesList.observe(this) {
            if(it.isNotEmpty()) {
                auxiliariesAdapter = AuxListAdapter { id, isStart ->
                    auxPicked(id, isStart)
                }
                auxiliariesAdapter.submitList(it)
            }
        }
        viewModel.pttStatus.observe(this, pttObserver)
        // Preset and tour icons follow the client's capability flags only when PTZ is reported. A
        // false value leaves their visibility unchanged.
        viewModel.ptzCapabilities.observe(this) { has_ptz ->
            if(has_ptz) {
                binding.ivPreset.let {
                    if (!viewModel.videoClient!!.has_ptz_goto_preset) {
                        binding.ivPreset.visibility = View.GONE
                    } else {
                        binding.ivPreset.visibility = View.VISIBLE
                    }
                }
                binding.ivTour.let {
                    if (!viewModel.videoClient!!.has_ptz_start_tour) {
                        binding.ivTour.visibility = View.GONE
                    } else {
                        binding.ivTour.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Builds a new video surface sized to the stream each time the model signals new video
        // parameters.
        viewModel.videoParams.observe(this) {
            if(it == true) {
                requireActivity().runOnUiThread {
                    // Drops any earlier surface so only one SurfaceView is attached to the frame.
                    binding.videoFrame.removeAllViews()
                    surfaceView = SurfaceView(requireContext())
                    binding.videoFrame.addView(surfaceView)
                    val surfaceLayout =
                        binding.videoFrame.layoutParams as ConstraintLayout.LayoutParams
                    val display: Display = requireActivity().windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    val orientation = requireActivity().resources.configuration.orientation
                    // The frame is scaled so the longer video side fits the screen width in
                    // portrait and the shorter side fits the screen height in landscape. Example
                    // in portrait: a 1080 x 2340 screen with 1920 x 1080 video gives height 1920,
                    // width 1080 and ratio 0.5625, so the frame is 1080 x 608.
                    val height = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (viewModel.codecHelper.videoWidth.minus(viewModel.codecHelper.videoHeight) > 0) viewModel.codecHelper.videoWidth else viewModel.codecHelper.videoHeight
                    } else {
                        if (viewModel.codecHelper.videoWidth.minus(viewModel.codecHelper.videoHeight) > 0) viewModel.codecHelper.videoHeight else viewModel.codecHelper.videoWidth
                    }
                    val width = if (orientation == Configuration.ORIENTATION_PORTRAIT) size.x else size.y
                    val aspectRatio = width.toFloat() / height

                    surfaceLayout.width = round(viewModel.codecHelper.videoWidth * aspectRatio).toInt()
                    surfaceLayout.height = round(viewModel.codecHelper.videoHeight * aspectRatio).toInt()
                    binding.videoFrame.layoutParams = surfaceLayout
                    surfaceView.requestLayout()
                    // Adding the callback here means surfaceCreated, and so the decoder, starts
                    // for each new surface.
                    surfaceView.holder.addCallback(this)
                    // The PTZ listener and gesture detector are rebuilt for each surface, and
                    // onTouchHandler depends on both.
                    commandListener = PTZCommandListener(viewModel, surfaceView)
                    longClickListener = GestureDetectorCompat(requireContext(), commandListener)
                    surfaceView.setOnTouchListener(onTouchHandler)
                    // Resetting to false makes this block run once for each true signal. The
                    // observer then skips the false value.
                    viewModel.videoParams.postValue(false)
                }

            }
        }
        // Mirrors the hide and show button handlers so the UI state follows the model's value.
        viewModel.hideUI.observe(this) {
            if(it) {
                binding.apply {
                    topPanel?.visibility = View.GONE
                    infoPanel?.visibility = View.GONE
                    pttPanel?.visibility = View.GONE
                    leftPanel?.visibility = View.GONE
                    rightPanel?.visibility = View.GONE
                    tvCodec.visibility = View.GONE
                    tvKbps.visibility = View.GONE
                    navPanel.visibility = View.GONE
                    ivShowUI.visibility = View.VISIBLE
                }
            } else {
                binding.apply {
                    topPanel?.visibility = View.VISIBLE
                    infoPanel?.visibility = View.VISIBLE
                    pttPanel?.visibility = View.VISIBLE
                    leftPanel?.visibility = View.VISIBLE
                    rightPanel?.visibility = View.VISIBLE
                    if (viewModel.viewer.showBandwidth) {
                        tvCodec.visibility = View.VISIBLE
                        tvKbps.visibility = View.VISIBLE
                    }
                    navPanel.visibility = View.VISIBLE
                    ivShowUI.visibility = View.GONE
                }
            }
        }
        // The bookmark button is hidden when isMobile is true.
        viewModel.isMobile.observe(this) {
            if (it) {
                binding.ivBookmark.visibility = View.GONE
            } else {
                binding.ivBookmark.visibility = View.VISIBLE
            }
        }
        // 0 shows the record icon and 1 the record-off icon, and only if recordButton is enabled.
        // If it is not, visibility is left as it was. Any other status hides the icon.
        viewModel.currentCameraStatus.observe(this) {
            when (it) {
                0 -> {
                    if(viewModel.viewer.recordButton) {
                        binding.ivRecStatus.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_record
                            )
                        )
                        binding.ivRecStatus.visibility = View.VISIBLE
                    }
                }
                1 -> {
                    if(viewModel.viewer.recordButton) {
                        binding.ivRecStatus.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_record_off
                            )
                        )
                        binding.ivRecStatus.visibility = View.VISIBLE
                    }
                }
                else -> binding.ivRecStatus.visibility = View.GONE
            }
        }
    }

    /**
     * 0 and 2 show the idle icon, 1 the busy icon, and 3 hides the button. Other values change
     * nothing, and all updates are skipped while local talk is on.
     */
    private val pttObserver = Observer<Byte> { ptt ->
        if(!pttOnOff) {
            when (ptt) {
                0.toByte() -> {
                    binding.ivPtt.visibility = View.VISIBLE
                    binding.ivPtt.setImageResource(R.drawable.ic_ptt)
                }
                1.toByte() -> {
                    binding.ivPtt.visibility = View.VISIBLE
                    binding.ivPtt.setImageResource(R.drawable.ic_ptt_busy)
                }
                2.toByte() -> {
                    binding.ivPtt.visibility = View.VISIBLE
                    binding.ivPtt.setImageResource(R.drawable.ic_ptt)
                }
                3.toByte() -> {
                    binding.ivPtt.visibility = View.GONE
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.videoParams.removeObservers(this)
        viewModel.codecName.removeObservers(this)
        viewModel.cameraList.removeObservers(this)
        viewModel.waitingForSource.removeObservers(this)
        viewModel.bitRate.removeObservers(this)
        viewModel.auxiliariesList.removeObservers(this)
        // pttObserver was registered as a shared instance, so it is removed by reference as well
        // as by owner.
        viewModel.pttStatus.removeObserver(pttObserver)
        viewModel.pttStatus.removeObservers(this)
        viewModel.ptzCapabilities.removeObservers(this)
        viewModel.currentCameraStatus.removeObservers(this)
    }

    private fun sendStopCommand() {
        // stop movement
        viewModel.ptzSendCommand(10, 0,0)
    }

    /**
     * Release always sends a stop, even while locked, so motion never continues past the touch.
     * While unlocked, drags send throttled commands and every event goes to the gesture detector,
     * whose onDown sends the command for the first touch point. While locked, the detector
     * receives no events.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val onTouchHandler = View.OnTouchListener { view, event ->
        if(event.action == MotionEvent.ACTION_UP) {
            sendStopCommand()
        }
        if(isLocked) {
            requireActivity().runOnUiThread {
                binding.ptzLock.visibility = View.VISIBLE
            }
            startCheckTimer()
        } else {
            startLockTimer()
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Example: drag events at t, t + 100 and t + 260 ms send commands at t and t +
                    // 260 only.
                    if(DateTime.now().millis - moveTime >= 250) {
                        commandListener.calculateAndSendCommand(event)
                        moveTime = DateTime.now().millis
                    }
                }
            }
            view.performClick()
            longClickListener.onTouchEvent(event)
        }
        true
    }

    override fun onResume() {
        super.onResume()
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The stream starts 250 ms after resume on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            viewModel.startStream()
        }, 250)
    }

    /**
     * Re-locks control, cancels the overlay timer, stops any motion and the stream, and drops the
     * surface. The surface is rebuilt on the next videoParams signal.
     */
    override fun onPause() {
        isLocked=true
        if (checkTimerSet) {
            checkTimer.cancel()
        }
        checkTimerSet=false
        sendStopCommand()
        viewModel.stopStream()
        binding.videoFrame.removeAllViews()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }
    /**
     * Maps a touch point to a diagonal direction and strengths in percent, measured from the
     * centre of the video surface.
     */
    private class PTZCommandListener(private val viewModel: ViewerViewModel, private val surfaceView: SurfaceView): GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true from onDown keeps the gesture detector tracking the rest of the gesture.
         * The first touch also sends a command.
         */
        override fun onDown(e: MotionEvent)= true.apply {
            calculateAndSendCommand(e)
        }
        /**
         * Picks the quadrant from the point against right/2 and bottom/2. Each strength is the
         * distance from the centre line over the half size, times 100, rounded with rint (half to
         * even).
         */
        fun calculateAndSendCommand(e: MotionEvent) {
            var command = 0
            var strength:Int
            var verticalStrength = 0
            var horizontalStrength = 0
            // Example: right 1000, bottom 600 and a touch at (250, 150) gives command 1 with both
            // strengths 50. A point exactly on either centre line matches no branch.
            if (e.x < (surfaceView.right * 0.5) && e.y < (surfaceView.bottom * 0.5)) {
                command = 1 //left-up
                strength = Math.rint((((surfaceView.right * 0.5) - e.x)/(surfaceView.right * 0.5))*100).toInt()
                horizontalStrength = strength
                strength = Math.rint((((surfaceView.bottom * 0.5) - e.y)/(surfaceView.bottom * 0.5))*100).toInt()
                verticalStrength = strength
            } else if (e.x > (surfaceView.right * 0.5) && e.y < (surfaceView.bottom * 0.5)) {
                command = 3 //right-up
                strength = Math.rint(((e.x - (surfaceView.right * 0.5))/(surfaceView.right * 0.5))*100).toInt()
                horizontalStrength = strength
                strength = Math.rint((((surfaceView.bottom * 0.5) - e.y)/(surfaceView.bottom * 0.5))*100).toInt()
                verticalStrength = strength
            } else if (e.x < (surfaceView.right * 0.5) && e.y > (surfaceView.bottom * 0.5)) {
                command = 7 //left-down
                strength = Math.rint((((surfaceView.right * 0.5) - e.x)/(surfaceView.right * 0.5))*100).toInt()
                horizontalStrength = strength
                strength = Math.rint(((e.y - (surfaceView.bottom * 0.5))/(surfaceView.bottom * 0.5))*100).toInt()
                verticalStrength = strength
            } else if (e.x > (surfaceView.right * 0.5) && e.y > (surfaceView.bottom * 0.5)) {
                command = 9 //right-down
                strength = Math.rint(((e.x - (surfaceView.right * 0.5))/(surfaceView.right * 0.5))*100).toInt()
                horizontalStrength = strength
                strength = Math.rint(((e.y - (surfaceView.bottom * 0.5))/(surfaceView.bottom * 0.5))*100).toInt()
                verticalStrength = strength
            }
            // With no branch matched, command 0 is sent with both strengths at 0.
            viewModel.ptzSendCommand(command, horizontalStrength,  verticalStrength)
        }
    }
}
