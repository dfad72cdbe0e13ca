/*
 * Shows a list of files in a bottom sheet, one row per file, with a title and artist taken from
 * the file name, a duration read from the file's metadata and an indicator on the row whose path
 * matches current. onCreateView attaches the inner adapter, which reads files and current from the
 * fragment. Tapping a row hands its file to onSelect and then dismisses the sheet.
 */
package com.prironia.app.dtfix.player

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prironia.app.dtfix.databinding.DialogPlaylistBinding
import com.prironia.app.dtfix.databinding.ItemPlaylistTrackBinding
import com.prironia.app.dtfix.download.MetadataCleaner
import java.io.File

/** The tracks of the player's folder; a tap plays that track and closes the sheet. */
class PlaylistBottomSheetFragment(
    private val files: List<File>,
    private val current: File?,
    private val onSelect: (File) -> Unit
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPlaylistBinding.inflate(inflater, container, false)
        binding.recyclerPlaylist.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerPlaylist.adapter = TrackAdapter()
        return binding.root
    }

    private inner class TrackAdapter : RecyclerView.Adapter<TrackAdapter.Holder>() {
        inner class Holder(val binding: ItemPlaylistTrackBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemPlaylistTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            // The title and artist come from MetadataCleaner applied to the name without its
            // extension, not from tags inside the file.
            val meta = MetadataCleaner.clean(file.nameWithoutExtension)
            holder.binding.txtTrackTitle.text = meta.title
            holder.binding.txtTrackArtist.text = meta.artist
            holder.binding.txtTrackDuration.text = duration(file)
            // Paths are compared as absolute strings, so a null current marks no row. INVISIBLE,
            // unlike GONE, keeps the indicator's space on unmarked rows.
            holder.binding.imgPlayingIndicator.visibility =
                if (file.absolutePath == current?.absolutePath) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                // onSelect runs before dismiss, while the fragment is still attached.
                onSelect(file)
                dismiss()
            }
        }

        /**
         * Reads the duration in ms and shows whole minutes and seconds: 185000 ms becomes 185 s,
         * shown as 3:05. A missing key counts as 0 and gives 0:00. Any exception, such as a file
         * the retriever can't open, gives an empty string.
         */
        private fun duration(file: File): String {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(file.absolutePath)
                val s = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L) / 1000
                String.format("%d:%02d", s / 60, s % 60)
            } catch (e: Exception) {
                ""
            } finally {
                // The retriever is released on every path, including after an exception.
                retriever.release()
            }
        }
    }
}
