/*
 * Shows each QuestionCategory's name in a select_item row.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.QuestionCategory;

public class CategoryAdapter extends SimpleBaseAdapter<QuestionCategory> {

	public CategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.select_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<QuestionCategory>.ViewHolder holder) {
		
		QuestionCategory questionCategory = (QuestionCategory) getItem(position);
		
		TextView textView = (TextView) holder.getView(R.id.textView);
		
		// Only the name is bound, and it is read from getItem at this position.
		textView.setText(questionCategory.questioncategoryname);
		return convertView;
	}
}
