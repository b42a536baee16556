/*
 * Supplies the cells of an answer grid: each Respuesta becomes an ImageView whose picture Picasso
 * loads from the answer's image address, reusing a recycled cell when the list offers one.
 */
package com.pribelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pribelix.model.Respuesta;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridRespuestas extends ArrayAdapter<Respuesta> {

	private Context context;
	private int layout;

	public GridRespuestas(Context context, int layout, ArrayList<Respuesta> respuestas) {
		super(context, layout, respuestas);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout given to the constructor must inflate to an ImageView, because both recycled
		// and newly inflated views are cast to it.
		ImageView imagen = (ImageView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
		Picasso.with(context).load(getItem(position).getRespuesta_img()).into(imagen);
		return imagen;
	}
}
