package com.obbetix.home.gym.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The health data screen that the settings open; it shows its title (the manifest's label).
 */
class HealthDataActivity : AppCompatActivity()
