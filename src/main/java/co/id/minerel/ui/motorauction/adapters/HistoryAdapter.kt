/*
 * Feeds a ListView with one row per WinnerLot, copying the lot's fields one by one into the
 * TextViews of a freshly inflated list_history row. getView ignores convertView, so it builds a
 * new row on every call. Positions serve as item ids.
 */
package co.id.minerel.ui.motorauction.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.services.apimodels.WinnerLot

class HistoryAdapter(private val context: Activity, private val auctionList: ArrayList<WinnerLot>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.layoutInflater
        val view = inflater.inflate(R.layout.list_history, null)

        val descriptionText =view.findViewById<TextView>(R.id.description)
        descriptionText.text = auctionList[position]?.description

        val tglLelang =view.findViewById<TextView>(R.id.tgllelang)
        tglLelang.text = auctionList[position]?.jadwal_lelang

        val hargaDasar =view.findViewById<TextView>(R.id.hargadasar)
        // Both prices go through the shared Helpers.formatter and get the "Rp. " prefix, so the
        // two fields are formatted the same way.
        hargaDasar.text = "Rp. "+Helpers.formatter.format(auctionList[position]?.harga_dasar)

        val hargaTerbentuk =view.findViewById<TextView>(R.id.hargaterbentuk)
        hargaTerbentuk.text = "Rp. "+Helpers.formatter.format(auctionList[position]?.harga_terbentuk)

        val noLot =view.findViewById<TextView>(R.id.nolot)
        // Kotlin's toString on a null value yields the text "null", so a missing lot number is
        // shown as that word.
        noLot.text = auctionList[position]?.no_lot.toString()

        val nopol =view.findViewById<TextView>(R.id.nopol)
        nopol.text = auctionList[position]?.expedisi

        val tahun =view.findViewById<TextView>(R.id.tahun)
        tahun.text = auctionList[position]?.tahun_produksi

        val odometer =view.findViewById<TextView>(R.id.odometer)
        odometer.text = auctionList[position]?.odometer

        val warna =view.findViewById<TextView>(R.id.warna)
        warna.text = auctionList[position]?.warna

        val pemilik =view.findViewById<TextView>(R.id.pemilik)
        pemilik.text = auctionList[position]?.pemilik

        val lokasi =view.findViewById<TextView>(R.id.lokasi)
        lokasi.text = auctionList[position]?.lokasi_unit


        return view
    }

    /**
     * Narrows BaseAdapter's Object return type to WinnerLot? so callers get the typed record
     * without a cast.
     */
    override fun getItem(position: Int): WinnerLot? {
        return auctionList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size

    }

}
