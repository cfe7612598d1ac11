/*
 * Hosts the combined main layout, hiding the status bar before inflating and setting the view
 * binding. The settings menu item is consumed without any action, and every other item goes to the
 * base class.
 */
package com.zenveria.android.combined.view

import android.os.Bundle
import android.view.MenuItem
import com.zenveria.android.R
import com.zenveria.android.databinding.ActivityMainBinding

class MainActivity : BaseActivity() {

    private var _binding: ActivityMainBinding? = null

    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusBar()
        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
