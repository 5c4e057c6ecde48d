/*
 * Lists the PDF declarations saved in the Declaratii folder on external storage, under a toolbar
 * whose up arrow closes the screen and above a banner ad. onCreate attaches a vertical
 * RecyclerView to a DeclaratiileMeleAdapter and then calls refreshFiles. The adapter calls
 * refreshFiles again after each deletion, so the list is always rebuilt from what is on disk.
 */
package net.selvovex.declaratiepropriaraspundere

import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import java.io.File

class DeclaratiileMeleActivity : AppCompatActivity(){

    private var adapter: DeclaratiileMeleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaratiile_mele)

        val myToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The adapter must be created before refreshFiles runs, because refreshFiles reaches it
        // through a safe call and would quietly do nothing while it is null.
        adapter = DeclaratiileMeleAdapter(this)

        recyclerView.adapter = adapter

        refreshFiles()


        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    private fun init() {

    }

    fun refreshFiles() {
        // The same Declaratii folder on external storage that every form's doPrint writes into.
        val directory = File("${Environment.getExternalStorageDirectory().absolutePath}/Declaratii")

        val folder = File(directory.toURI())
        // listFiles returns null when the path is missing or cannot be read; in that case setFiles
        // is not called and the adapter keeps whatever list it already had.
        if (folder.isDirectory && folder.listFiles() != null) {
            adapter?.setFiles(folder.listFiles().toList())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
