/*
 * setNewInstance flattens the sections into two parallel lists that must stay the same length.
 * onBindViewHolder reads both lists at one position, while getItemCount counts items alone. Each
 * bind also attaches a fresh click listener that carries that row's code and name.
 */
package com.zalbezo.gp.countryselect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CountrySelectItem
import com.zalbezo.gp.bean.CountrySelectList
import com.zalbezo.gp.country.callback.CountryPickCallback
import java.util.Locale

/**
 * Rows of the country picker: every country of every section, the section title over its first
 * country. A tap hands the dialling code and the name in the device language to callback.
 */
class CountryListAdapter(private val callback: CountryPickCallback) :
    RecyclerView.Adapter<CountryListAdapter.CountryHolder>() {

    /**
     * Null for every row except the first of a section; a section of three countries gives title,
     * null, null.
     */
    private val titles = ArrayList<String?>()
    private val items = ArrayList<CountrySelectItem>()

    /**
     * Replaces every row, and a null list leaves the adapter empty; notifyDataSetChanged redraws
     * everything because no finer change is tracked.
     */
    fun setNewInstance(list: List<CountrySelectList>?) {
        titles.clear()
        items.clear()
        list?.forEach { section ->
            section.items.forEachIndexed { i, item ->
                titles.add(if (i == 0) section.title else null)
                items.add(item)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder {
        return CountryHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_country_select, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val item = items[position]
        val title = titles[position]
        // Text and visibility are set on every bind, because a recycled holder keeps whatever the
        // row it last showed had.
        holder.titleTv.text = title
        holder.titleTv.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val name = nameOf(item)
        holder.nameTv.text = name
        // For example, codeKey 86 is shown as "+86", while the callback receives "86" without the
        // plus.
        holder.codeTv.text = "+${item.codeKey}"
        holder.itemView.setOnClickListener { callback.onCountryPicked("${item.codeKey}", name) }
    }

    private fun nameOf(item: CountrySelectItem): String {
        // Only the language part of the locale is matched. Indonesian may be reported as "in" or
        // "id", so both map to idKey. Any unlisted language falls back to enKey.
        val name = when (Locale.getDefault().language) {
            "zh" -> item.zhKey
            "th" -> item.thKey
            "ru" -> item.ruKey
            "pt" -> item.ptKey
            "in", "id" -> item.idKey
            "es" -> item.esKey
            "ar" -> item.arKey
            else -> item.enKey
        }
        // The string template turns a null name into the text "null".
        return "$name"
    }

    /**
     * The three text views are looked up once per inflated row, so binding a row calls no
     * findViewById.
     */
    class CountryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTv: TextView = view.findViewById(R.id.tv_country_title)
        val nameTv: TextView = view.findViewById(R.id.tv_country_name)
        val codeTv: TextView = view.findViewById(R.id.tv_country_code)
    }
}
