/*
 * Shows one row per PDF file, titled with the file name minus its extension. Tapping a row opens
 * the file in an outside PDF viewer through a FileProvider content URI. The row's delete area asks
 * for confirmation, deletes the file and calls the activity's refreshFiles. That method lists the
 * folder again and hands the result back through setFiles. The adapter owns its file list, and
 * each setFiles replaces the whole list and then signals a full dataset change.
 */
package net.selvovex.declaratiepropriaraspundere

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.File

class DeclaratiileMeleAdapter
(private val context: DeclaratiileMeleActivity) : RecyclerView.Adapter<DeclaratiileMeleAdapter.ViewHolder>() {
    // Holds only entries whose extension is pdf, in the order the folder listing returned them.
    private val files = arrayListOf<File>()


    // Keeps the activity so that a row can start the viewer and call refreshFiles after a
    // deletion.
    class ViewHolder(val view: View, val context: DeclaratiileMeleActivity) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(file: File) {
            try {
                // Listeners are set again on every bind, so a recycled row drops the handlers of
                // the file it showed before.
                itemView.setOnClickListener {
                    try {
                        prevStart(file.absolutePath)
                    } catch (e: Throwable) {
                        Toast.makeText(
                            context,
                            "Nu aveti nici un cititor de PDF instalat pe acest dispozitiv!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                itemView.findViewById<FrameLayout>(R.id.delete_view).setOnClickListener {
                    val builder = AlertDialog.Builder(itemView.context)
                    builder.setMessage("Esti sigur(a) ca vrei sa stergi aceasta declaratie?")
                        .setTitle("Stergi documentul?")

                    builder.setPositiveButton(
                        "Da"
                    ) { dialog, id ->
                        try {
                            // The boolean result of delete is ignored and the list is refreshed
                            // either way, so a file that could not be deleted simply shows up
                            // again.
                            file.delete()
                            // File deleted, reload the list
                            context.refreshFiles()
                        } catch (e: Throwable) {
                            // Errors are ignored
                        }
                    }
                    builder.setNegativeButton(
                        "Nu"
                    ) { dialog, id ->
                    }

                    val dialog = builder.create()
                    dialog.show()


                }

                // For example, a file named declaratie_1.pdf is shown as declaratie_1.
                itemView.findViewById<TextView>(R.id.title_textView).text = file.nameWithoutExtension
            } catch (e: Throwable) {
            }
        }

        private fun prevStart(filePath: String?) {
            // The authority is the package name followed by ".provider". It has to match a
            // provider declared in the manifest, and the file has to lie under a path that
            // provider exposes. Otherwise getUriForFile throws, and the click handler turns that
            // into the toast.
            val photoURI: Uri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext().packageName.toString() + ".provider",
                File(filePath)
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(photoURI, "application/pdf")
            // setFlags replaces every flag already set, so the read grant has to be added after
            // this line and not before it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The viewer gets read access to this content URI only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }


        fun previewFile(file: File) {
            val fileUri: Uri = getFileUri(file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(fileUri)

            createChooserAndStartActivityIfCan(fileUri, intent, "Select app to preview")
        }

        private fun sendFile(file: File) {

            val fileUri: Uri = getFileUri(file)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("application/pdf")

            createChooserAndStartActivityIfCan(fileUri, shareIntent, "Select app to send file")
        }

        // Returns true when at least one activity can handle the intent. Read access is granted to
        // each matching package by name, since the intent reaches the chosen app wrapped inside
        // the chooser. The setFlags call overwrites any flags the caller had set.
        private fun createChooserAndStartActivityIfCan(uri: Uri?, intent: Intent, chooserText: String): Boolean {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            var isActivityStarted = false
            val activitiesInfos =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            for (activityInfo in activitiesInfos) {
                context.grantUriPermission(activityInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                isActivityStarted = true
            }

            if (isActivityStarted)
                context.startActivity(Intent.createChooser(intent, chooserText))

            return isActivityStarted
        }

        private fun getFileUri(file: File): Uri {
            // This authority is written out in full, while prevStart builds its own from the
            // package name. The two are the same only while the application id equals this
            // package.
            return GenericFileProvider.getUriForFile(context, "net.selvovex.declaratiepropriaraspundere.provider", file)
        }

    }

    fun setFiles(newFiles: List<File>) {
        files.clear()
        newFiles.forEach {
            // The extension is lowercased first, so a file ending in .PDF is also listed.
            // toLowerCase uses the default locale.
            if (it.extension.toLowerCase() == "pdf") files.add(it)
        }

        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with false gives the row layout params from the RecyclerView without
        // attaching it, because the RecyclerView attaches rows itself.
        val view = context.layoutInflater.inflate(R.layout.file_item, parent, false)

        return DeclaratiileMeleAdapter.ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return files.count()
    }

    override fun onBindViewHolder(holder: DeclaratiileMeleAdapter.ViewHolder, position: Int) {
        holder.bind(files[position])
    }

}
