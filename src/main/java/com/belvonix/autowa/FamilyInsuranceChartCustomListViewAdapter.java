/*
 * Shows a list of contacts, each with a checkbox whose state lives in the item's chk field, and
 * lets a search string narrow the list. The constructor keeps a full copy of the first items and
 * opens the SQLite file. Each bind looks the number up in ExcludedContact, so numbers already
 * stored there show as checked. filter rebuilds the shown list in place from the full copy and
 * redraws.
 */
package com.belvonix.autowa;

import Functions.CommonFunctions;
import Functions.Databasehelper;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FamilyInsuranceChartCustomListViewAdapter extends RecyclerView.Adapter<FamilyInsuranceChartCustomListViewAdapter.ViewHolder> {

    /**
     * The list on screen. filter clears and refills this same object, so a list the caller passed
     * in changes along with it.
     */
    private List<FamilyInsuranceChartItems> itemsList;
    private Context context;
    public static String DB_PATH = CommonFunctions.DB_PATH;
    private static String DB_NAME = CommonFunctions.DB_NAME_MY;
    private SQLiteDatabase db;
    CommonFunctions clsFunctions = new CommonFunctions();
    Databasehelper Db;
    /**
     * Full set copied at construction. Items added to itemsList later are not in it and disappear
     * on the next filter.
     */
    private ArrayList<FamilyInsuranceChartItems> arraylist;

    public FamilyInsuranceChartCustomListViewAdapter(List<FamilyInsuranceChartItems> itemsList, Context context) {
        this.itemsList = itemsList;
        this.context = context;
        Db = new Databasehelper(context);
        this.arraylist = new ArrayList<FamilyInsuranceChartItems>();
        this.arraylist.addAll(itemsList);
        connectDb();
    }


    public void onClick(View v) {

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_insurance_chart_items, parent, false);

       return new ViewHolder(view) ;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FamilyInsuranceChartItems listItem = itemsList.get(position);

        holder.txtName.setText(listItem.getName());
        holder.Srno=listItem.getSRNO();
        holder.txtMobileNo.setText(listItem.getMobileNo());
        //Assign Value Of Checked to holder btn variable;
        holder.btn=listItem.getChk();
        // The checkbox is set from the item on every bind, because a recycled holder still shows
        // the previous row's state.
        if(holder.btn==0)
        {
            holder.chk.setChecked(false);
            listItem.setChk(0);

        }else
        {
            holder.chk.setChecked(true);
            listItem.setChk(1);
        }
        //If Mobile Numeber Already Excluded Then Mark As Selected
        if(!clsFunctions.GETSINGLEStr(db,"Select MobileNo from ExcludedContact where MobileNo="+DatabaseUtils.sqlEscapeString(String.valueOf(listItem.getMobileNo()))).equals("0"))
        {
            // Any query result other than the string 0 counts as excluded. It overrides a chk of 0
            // and writes 1 back to the item.
            holder.chk.setChecked(true);
            listItem.setChk(1);
        }


        // Writes each tap back to the item, so the next bind and the next filter both see it.
        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.chk.isChecked())
                {
                    listItem.setChk(1);
                } else
                {
                    listItem.setChk(0);

                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return itemsList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtName,txtMobileNo;
        public CheckBox chk;
        public String Srno;
        /**
         * Copy of the item's chk taken at bind time.
         */
        public int btn=0;
        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtMobileNo= view.findViewById(R.id.txtMobilenumber);
            chk=view.findViewById(R.id.checkBox);
        }
    }

    // Filters the list by name or mobile number; checked items always stay
    public void filter(String charText) {
        // Both the query and the fields are lowercased with the default locale, so the match
        // ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        itemsList.clear();
        if (charText.length() == 0) {
            // An empty query brings back every item in the full copy.
            itemsList.addAll(arraylist);
        } else {
            for (FamilyInsuranceChartItems wp : arraylist) {
                // Checked items stay for any query. For example, ram keeps a Ramesh row plus every
                // checked row.
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getChk()==1) {
                    itemsList.add(wp);
                }

                else if (wp.getMobileNo().toLowerCase(Locale.getDefault()).contains(charText) || wp.getChk()==1) {
                    itemsList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    private void connectDb() {
        String myPath = DB_PATH + DB_NAME;
        try {
            // Opened once per adapter for the exclusion lookups made during binding.
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            System.out.println("db open");
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
