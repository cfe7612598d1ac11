/*
 * Shows encoder positions as markers on a map view and lets the user narrow them through a
 * bottom-sheet checklist. The fragment passes its lifecycle calls on to the map view. Once a
 * location permission is held, onMapReady observes the view model's gpsList and redraws the
 * markers on each update. onStart observes gpsEncoderList, marks the current and live encoders and
 * gives those with GPS to the filter adapter. Closing the filter sheet passes the checked ids to
 * filterMap, and the shared isFiltered flag keeps both observers from overwriting a filtered map
 * or list until the checked count again equals the number of positions.
 */
package com.zenveria.android.viewer.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenveria.android.combined.view.MY_PERMISSIONS_ACCESS
import com.zenveria.android.databinding.DialogBottomMapFilterBinding
import com.zenveria.android.databinding.FragmentViewerMapPageBinding
import com.zenveria.android.viewer.adapter.FilterListAdapter
import com.zenveria.android.viewer.model.MapEncoderItem

/**
 * Displays [GoogleMap] with encoder position(s).Draws encoders position markers on map fetched from the view model.
 */

class ViewerMapPageFragment : BaseViewerFragment(), OnMapReadyCallback {
    /**
     * Set in onCreateView; binding throws if it is read while this is null.
     */
    private var _binding: FragmentViewerMapPageBinding? = null
    private val binding get() = _binding!!
    /**
     * Set only in onMapReady; onStart and onDestroy test isInitialized before using it.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Set when the filter sheet opens and cleared only in filterMap. While it is set, gpsList
     * updates leave the map alone and gpsEncoderList updates do not resubmit the adapter list.
     */
    private var isFiltered:Boolean = false
    private lateinit var filterListAdapter:FilterListAdapter
    /**
     * Makes the camera zoom to targetEncoder on the first drawn update only, so later updates do
     * not move a camera the user has panned.
     */
    private var firstZoom=false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentViewerMapPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One adapter backs every filter sheet opened from this view, so each sheet shows the list
        // last submitted in onStart.
        filterListAdapter=FilterListAdapter()
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.onResume()
        binding.mapView.getMapAsync(this)

        binding.icBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
        binding.iconFilter.setOnClickListener {
            // Set before the sheet shows, so observer updates stop changing the map and the list
            // while the user picks.
            isFiltered=true
            val dialog = BottomSheetDialog(requireContext())
            val inflater = LayoutInflater.from(requireContext())
            val filterBinding = DialogBottomMapFilterBinding.inflate(inflater, null, false)
            val rv:RecyclerView=filterBinding.cameraRv
            rv.apply {
                adapter=filterListAdapter
            }
            filterBinding.cameraRv.layoutManager=LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)

            filterBinding.hideSw.setOnCheckedChangeListener { _, isChecked ->
                filterListAdapter.showOnline(isChecked)
            }
            dialog.setContentView(filterBinding.root)
            // Any way of closing the sheet applies the checked ids. For example, checking 2 of 3
            // encoders draws only those 2 and leaves isFiltered set.
            dialog.setOnDismissListener {
                dialog.dismiss()
                filterMap(filterListAdapter.getCheckedList())
            }
            dialog.show()
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Markers are observed only when fine or coarse location is granted. With neither, the
        // permissions are requested and onRequestPermissionsResult calls this method again.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
                MY_PERMISSIONS_ACCESS
            )
            return
        }
        // The device's own location dot stays off even when permission is held.
        googleMap.isMyLocationEnabled =
            false

        // Each update redraws every marker on a cleared map. When there is no target encoder,
        // filterMap then clears the map, redraws every id and fits the camera to them.
        viewModel.gpsList.observe(this@ViewerMapPageFragment) { locList ->
            if (locList.isNotEmpty() && !isFiltered) {
                    // An empty list, or an active filter, leaves the current markers untouched.
                    googleMap.clear()
                    for (loc in locList){
                       val latLng= LatLng(loc.second.lat,loc.second.lng)
                       val m=googleMap.addMarker(MarkerOptions().position(latLng)
                              .title(loc.first))
                            m?.isDraggable=false
                        // Only the marker for the viewer's own encoder opens its info window.
                        if (loc.first==viewModel.encoderId){
                            m?.showInfoWindow()
                        }
                    }
                    if (viewModel.targetEncoder==null){
                        val list= arrayListOf<String>()
                        locList.forEach{
                            list.add(it.first)
                        }
                        filterMap(list)
                    }else{
                        if(!firstZoom){
                            // Zoom level 12 centred on targetEncoder.
                            val cameraPosition = CameraPosition.builder()
                                .target(viewModel.targetEncoder!!)
                                .zoom(12f)
                                .build()

                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                            firstZoom=true
                        }

                    }
            }
        }

    }

    /**
     * Clears the map and redraws only the ids in list that exist in gpsList. Ids not found there
     * are skipped, and the camera moves only when one was found. Example: 3 of 3 ids selected
     * resets isFiltered, while 2 of 3 keeps it set. Only the counts are compared, not the ids.
     */
    private fun filterMap(list: List<String>) {
        val builder = LatLngBounds.builder()
        var found = false
        googleMap.clear()
         if (viewModel.gpsList.value!=null && list.size==viewModel.gpsList.value!!.size){
             isFiltered=false
        }
        list.forEach { item->
            viewModel.gpsList.value?.find {
                it.first == item
            }.apply {
                this?.also {mEncPair->
                    val latLng: LatLng = LatLng(mEncPair.second.lat, mEncPair.second.lng)
                    builder.include(latLng)
                    found = true
                    val m=googleMap
                        .addMarker(MarkerOptions().position(latLng).title(mEncPair.first))
                    m?.isDraggable=false
                }
            }
        }
        // No id found leaves the map cleared and the camera where it was.
        if(found){
            // The bounds cover every marker drawn above; 150 is the padding in pixels between them
            // and the map's edge.
            val bounds = builder.build()
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, 150)
            )
        }



    }

    /**
     * Marks each encoder whose id equals a stream name in onlineOnlyList as live. It sets isLive
     * only to true, and does nothing when onlineOnlyList has no value.
     */
    private fun checkOnlineList(list: List<MapEncoderItem>) {
       list.forEach { enc->
           viewModel.onlineOnlyList.value?.find {stream->
                                  stream.streamName==enc.encoderId
           }.apply {
             if (this!=null ){
              enc.isLive=true
           }
           }
       }
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
        // onStop removed the markers' observer: a map that is ready observes them again.
        if (this::googleMap.isInitialized) onMapReady(googleMap)

        // An empty list hides the filter icon; otherwise the icon is shown and the encoder flags
        // are updated.
        viewModel.gpsEncoderList.observe(this@ViewerMapPageFragment){ encList->

            if (encList.isNotEmpty()){
                binding.iconFilter.visibility=View.VISIBLE
                encList.forEach {
                    // Cleared on all encoders so that, after the find below, only the first one
                    // matching encoderId is current.
                    it.isCurrent=false
                }
                encList.find {
                    it.encoderId==viewModel.encoderId
                }.apply {
                    if (this!=null){
                        this.isCurrent=true
                    }
                }
                checkOnlineList(encList)
                // While a filter is active the adapter keeps its current list, so the user's
                // checks are not replaced.
                if (!isFiltered){
                    val gpsAttachedEnc =encList.filter {
                        it.gotGPS
                    }
                    filterListAdapter.submitList(gpsAttachedEnc)
                }

            }else{
                binding.iconFilter.visibility=View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    // The answer to onMapReady's request: once either location permission is granted, the markers
    // are observed.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_ACCESS && grantResults.contains(PackageManager.PERMISSION_GRANTED))
            onMapReady(googleMap)
    }

    override fun onStop() {
        super.onStop()
        binding.mapView.onStop()
        // Both observers are removed here so that each onStart adds only one new lambda to each
        // LiveData.
        viewModel.gpsEncoderList.removeObservers(this)
        viewModel.gpsList.removeObservers(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The map may never have been delivered, so clear only if onMapReady ran.
        if (this::googleMap.isInitialized) googleMap.clear()
        binding.mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
       binding.mapView.onLowMemory()
    }


}
