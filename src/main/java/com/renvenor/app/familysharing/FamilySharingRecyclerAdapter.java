/*
 * Binds the family-member list to RecyclerView rows and sends edit and delete taps back to the
 * owning fragment by row position. Each row shows the contact name (or the "unknown" text), the
 * number with a leading "+", and the relationship label.
 */
package com.renvenor.app.familysharing;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.dialer.contacts.ContactUtils;

import java.util.ArrayList;

public class FamilySharingRecyclerAdapter extends RecyclerView.Adapter<FamilySharingRecyclerAdapter.ViewHolder>
{
	/**
	 * The fragment's activity, taken once in the constructor and used for resources and contact
	 * lookups.
	 */
	private Context						mContext;
	private ArrayList< FamilyMemberModel >	familyMemberArrayList;
	OnEditItemClickListener				editItemListener;
	OnDeleteItemClickListener			deleteItemListener;

	// view holder for a single family member row
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView		memberNumberTextView;
		public TextView		memberNameTextView;
		public TextView		memberRelationshipTextView;
		public ImageView	editImageView;
		public ImageView	deleteImageView;
		View				rowView;

		public ViewHolder(View rowView)
		{
			super(rowView);
			this.rowView = rowView;
			memberNameTextView = (TextView) rowView.findViewById(R.id.memberName);
			memberNumberTextView = (TextView) rowView.findViewById(R.id.memberNumber);
			memberRelationshipTextView = (TextView) rowView.findViewById(R.id.memberRelationShip);
			editImageView = (ImageView) rowView.findViewById(R.id.editMember);
			deleteImageView = (ImageView) rowView.findViewById(R.id.deleteMember);
		}
	}

	/**
	 * The fragment must implement both listener interfaces or the casts throw ClassCastException.
	 * It must also be attached, since getActivity supplies the context.
	 */
	public FamilySharingRecyclerAdapter(Fragment mContext, ArrayList< FamilyMemberModel > familyMemberArrayList)
	{
		this.familyMemberArrayList = familyMemberArrayList;
		this.mContext = mContext.getActivity();
		this.editItemListener = (OnEditItemClickListener) mContext;
		this.deleteItemListener = (OnDeleteItemClickListener) mContext;
	}

	public interface OnEditItemClickListener
	{
		public void onEditItemClicked(int position);
	}

	public interface OnDeleteItemClickListener
	{
		public void onDeleteItemClicked(int position);
	}

	@Override
	public FamilySharingRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// create our new view
		View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_family_member, parent, false);
		// create our view holder to contain our view in the adapter
		ViewHolder vh = new ViewHolder(rowView);
		return vh;
	}

	@Override
	public int getItemCount()
	{
		// The list must not be null; the fragment only builds this adapter when it has a non-empty
		// list.
		return this.familyMemberArrayList.size();
	}

	@Override
	public void onBindViewHolder(final FamilySharingRecyclerAdapter.ViewHolder holder, final int position)
	{
		// The relation code is 1-based, so code 1 picks the first label. The number set first on
		// the name view is then replaced by the contact name or "unknown".
		FamilyMemberModel node = familyMemberArrayList.get(position);
		holder.memberNameTextView.setText(node.getMemberNumber());
		holder.memberNumberTextView.setText("+" + node.getMemberNumber());
		String relations[] = mContext.getResources().getStringArray(R.array.menu_relationships_items);
		holder.memberRelationshipTextView.setText(String.format(mContext.getString(R.string.bracket_placeholder), relations[node.getRelation() - 1]));
		String name = ContactUtils.getContactName(mContext, node.getMemberNumber());
		if (name != null)
		{
			holder.memberNameTextView.setText(name);
		}
		else
		{
			holder.memberNameTextView.setText(mContext.getString(R.string.unknown));
		}
		holder.editImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The position captured at bind time is sent back, and the fragment uses it to
				// index its own list.
				editItemListener.onEditItemClicked(position);
			}
		});
		holder.deleteImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				deleteItemListener.onDeleteItemClicked(position);
			}
		});
	}
}
