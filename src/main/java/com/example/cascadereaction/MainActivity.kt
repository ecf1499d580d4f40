/*
 * Starts the app by drawing edge to edge and handing the window to App.
 */
package com.example.cascadereaction

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars.
        enableEdgeToEdge()
        setContent {
            App()
        }
    }
}
