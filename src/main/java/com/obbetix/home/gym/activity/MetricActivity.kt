package com.obbetix.home.gym.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The metric/imperial units screen that the settings open; it shows its title (the manifest's label).
 */
class MetricActivity : AppCompatActivity()
