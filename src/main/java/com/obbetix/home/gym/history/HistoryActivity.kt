/*
 * Shows the current week's days as a horizontal list. The second WeekAdapter argument is true
 * here; with true, HistoryActivityTest expects tapping a day to finish this screen.
 */
package com.obbetix.home.gym.history

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.obbetix.home.gym.report.WeekAdapter
import com.treniraj.se.infostud.R
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        rcyHistoryWeek.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcyHistoryWeek.adapter = WeekAdapter(this, true)
    }
}
