/*
 * Inflates the combine layout and wires its two buttons to start the encoder and viewer
 * activities, each as a new activity on top of the host.
 */
package com.zenveria.android.combined.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenveria.android.databinding.FragmentCombineBinding
import com.zenveria.android.encoder.view.MainActivityEncoder
import com.zenveria.android.viewer.view.MainActivityViewer

/**
 * The combined launcher's screen (hosted by MainActivity): one button opens the encoder, the other the viewer.
 */
class CombineFragment : BaseFragment() {
    private var _binding: FragmentCombineBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCombineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.buttonEncoder.setOnClickListener {
            startActivity(Intent(requireContext(), MainActivityEncoder::class.java))
        }
        binding.buttonViewer.setOnClickListener {
            startActivity(Intent(requireContext(), MainActivityViewer::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here because the fragment can outlive its view, and the binding holds the whole
        // view tree.
        _binding = null
    }
}
