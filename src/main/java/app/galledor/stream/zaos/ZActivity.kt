/*
 * Opens the system video picker when started with cmd "openGalleryVideo", reads the chosen item's
 * "_data" column, and reports to Unity through ZAos.callUnity. Success carries the path as the
 * message, and failure carries an empty string. Then the activity finishes. onCreate reads goName
 * and cmd from the launching intent and keeps them in fields because onActivityResult needs them
 * once the picker returns.
 */
package app.galledor.stream.zaos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log

class ZActivity : Activity() {

    /**
     * Unity object name used as the first argument of every reply. It stays null if the intent
     * lacks the extra, and it is passed on as is.
     */
    private var goName: String? = null
    /**
     * Chooses the behaviour in both callbacks. With any other value, onCreate starts nothing and
     * no reply is sent.
     */
    private var cmd: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(this.localClassName, "onCreate")
        goName = intent.getStringExtra("goName")
        Log.d(this.localClassName, "onCreate goName:" + goName)
        cmd = intent.getStringExtra("cmd")
        Log.d(this.localClassName, "onCreate cmd:" + cmd)

        if (cmd == "openGalleryVideo") {
            Log.d(this.localClassName, "onCreate startActivityForResult ACTION_PICK EXTERNAL_CONTENT_URI")
            // Request code 0 is not checked later; onActivityResult branches only on cmd and
            // resultCode.
            startActivityForResult(

                Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),

                0
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(this.localClassName, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode)

        try {
            if (cmd == "openGalleryVideo") {
                if (resultCode == RESULT_OK) {

                    // The !! operators throw if the result intent or its uri is null, and the
                    // catch below turns that into a fail reply.
                    val uri = data!!.data
                    val columnData = "_data"

                    val projection = arrayOf(columnData)

                    val cursor = contentResolver.query(uri!!, projection, null, null, null)
                    val colIdx = cursor!!.getColumnIndexOrThrow(columnData)
                    Log.d(this.localClassName, "onActivityResult colIdx:" + colIdx)
                    // Only the first row's value is read.
                    cursor.moveToFirst()
                    val localPath = cursor.getString(colIdx)
                    cursor.close()
                    Log.d(this.localClassName, "onActivityResult localPath:" + localPath)

                    // A row whose column value is null still counts as a failure.
                    if (localPath == null) {
                        ZAos.callUnity(goName, "openGalleryVideo_Fail", "")
                    } else {
                        ZAos.callUnity(goName, "openGalleryVideo_Success", localPath)
                    }

                } else {
                    ZAos.callUnity(goName, "openGalleryVideo_Fail", "")
                }

            }
        } catch (e: Exception) {
            // A pick that can't be read still gets a reply, so the caller never waits for one.
            ZAos.callUnity(goName, "openGalleryVideo_Fail", "")
        }

        // Reached after a pick, a cancel or a caught exception, so each launch serves one pick.
        Log.d(this.localClassName, "onActivityResult finish()")
        finish()
    }
}
