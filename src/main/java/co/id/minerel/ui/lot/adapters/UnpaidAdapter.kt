/*
 * Builds one row per unpaid purchase for UnpaidListActivity from the shared auctionList, filling
 * text fields for the lot, the vehicle, the dates and the amounts. Each row has two payment
 * buttons whose handlers start VaActivity with the same extras, differing only in the "bank"
 * value. Item ids are simply list positions.
 */
package co.id.minerel.ui.lot.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import co.id.minerel.R
import co.id.minerel.helpers.Helpers
import co.id.minerel.services.apimodels.UnpaidList
import co.id.minerel.ui.lot.UnpaidListActivity
import co.id.minerel.ui.lot.VaActivity

/**
 * context must be UnpaidListActivity itself, because it supplies the layout inflater and starts
 * VaActivity.
 */
class UnpaidAdapter(private val context: UnpaidListActivity, private val auctionList: ArrayList<UnpaidList>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getLayoutInflater()
        // A fresh row is inflated on every call and convertView is never reused. The click
        // listeners below are therefore set on new views each time.
        val rowView = inflater.inflate(R.layout.list_unpaid, null)

        val desc = rowView.findViewById(R.id.description) as TextView
        desc.text = auctionList[position]?.deskripsi

        val tgllelang = rowView.findViewById(R.id.tgllelang) as TextView
        tgllelang.text = auctionList[position]?.tgl_transaksi

        val hargadasar = rowView.findViewById(R.id.hargadasar) as TextView
        // Both money fields get a "Rp. " prefix before the formatted value, and hargadasar shows
        // total rather than harga_terbentuk.
        hargadasar.text = "Rp. "+Helpers.formatter.format(auctionList[position]?.total)

        val hargaterbentuk = rowView.findViewById(R.id.hargaterbentuk) as TextView
        hargaterbentuk.text = "Rp. "+Helpers.formatter.format(auctionList[position]?.harga_terbentuk)

        val nolot = rowView.findViewById(R.id.nolot) as TextView
        // no_lot goes through toString, so a null field shows the text "null" instead of an empty
        // view.
        nolot.text = (auctionList[position]?.no_lot).toString()

        val nopol = rowView.findViewById(R.id.nopol) as TextView
        nopol.text = auctionList[position]?.nopol

        val tahun = rowView.findViewById(R.id.tahun) as TextView
        tahun.text = auctionList[position]?.tahun_produksi

        val no_rangka = rowView.findViewById(R.id.no_rangka) as TextView
        no_rangka.text = auctionList[position]?.no_rangka

        val warna = rowView.findViewById(R.id.warna) as TextView
        warna.text = auctionList[position]?.warna

        val no_mesin = rowView.findViewById(R.id.no_mesin) as TextView
        no_mesin.text = auctionList[position]?.no_mesin

        val no_npl = rowView.findViewById(R.id.no_npl) as TextView
        no_npl.text = auctionList[position]?.npl_menang

        // Each payment button opens the virtual account screen for its bank
        rowView.findViewById<CircularProgressButton>(R.id.pelunasan).setOnClickListener(View.OnClickListener {
            // The button reads the row from auctionList again when tapped, using the position
            // captured at bind time, so the extras reflect what the list holds at click time.
            val auction = auctionList[position]
            var intent = Intent(context, VaActivity::class.java)
            // Every extra except nama is converted with toString, so a missing value reaches
            // VaActivity as the string "null"; nama is passed without conversion.
            intent.putExtra("invoice_no", (auction?.no_penjualan).toString())
            intent.putExtra("no_va",  (auction?.va_number).toString())
            intent.putExtra("nama", auction?.nama_pemenang)
            intent.putExtra("amount", (auction?.tagihan).toString())
            intent.putExtra("info", (auction?.deskripsi).toString())
            intent.putExtra("vtpe", (auction?.tipe).toString())
            // This string is the only difference between the two handlers; the second button sends
            // "bca".
            intent.putExtra("bank", "mandiri")
            context.startActivity(intent)
        })

        rowView.findViewById<CircularProgressButton>(R.id.pelunasanbca).setOnClickListener(View.OnClickListener {
            val auction = auctionList[position]
            var intent = Intent(context, VaActivity::class.java)
            intent.putExtra("invoice_no", (auction?.no_penjualan).toString())
            intent.putExtra("no_va",  (auction?.va_number).toString())
            intent.putExtra("nama", auction?.nama_pemenang)
            intent.putExtra("amount", (auction?.tagihan).toString())
            intent.putExtra("info", (auction?.deskripsi).toString())
            intent.putExtra("vtpe", (auction?.tipe).toString())
            intent.putExtra("bank", "bca")
            context.startActivity(intent)
        })

        return rowView
    }
    override fun getItem(p0: Int): UnpaidList? {
        return auctionList[p0]
    }

    /**
     * Ids are positions, so a row's id changes when items before it are added or removed.
     */
    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getCount(): Int {
        return auctionList.size
    }

}
