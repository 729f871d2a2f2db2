package com.dalvarix.camera.yueyan.feature

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import unnamed.AgreementDialog
import unnamed.PreferenceStore

/**
 * The launcher: asks for the agreement until the user agrees (stored as app_splash_config), then
 * opens MainActivity. Cancel, or back in the dialog, closes the app.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PreferenceStore.getBoolean(AGREED_KEY)) {
            openMain()
            return
        }
        AgreementDialog.show(this, object : AgreementDialog.OnAgreementListener {
            override fun onAgree() {
                PreferenceStore.put(AGREED_KEY, true)
                openMain()
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        const val AGREED_KEY = "app_splash_config"
    }
}
