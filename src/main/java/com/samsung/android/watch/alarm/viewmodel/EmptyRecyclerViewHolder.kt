/*
 * A bare holder that wraps a view with no binding logic.
 */
package com.samsung.android.watch.alarm.viewmodel

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view)
