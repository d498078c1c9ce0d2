/*
 * Shows recent competition weeks as rows with a theme image, the theme name and a "MMM dd - MMM
 * dd" range built from each week's start and end timestamps. Tapping a row replaces the current
 * fragment through Utility with WinningPictures, passing the theme name, the week number, the
 * range text on screen, the image URL and the year.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.competitionFragments.WinningPictures;
import com.talvinex.photos.android.app.modelData.RecentWeek;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PreivousWinnersAdapters extends RecyclerView.Adapter<PreivousWinnersAdapters.MyViewHolder> {
    /**
     * Adapter-level fields that every bind overwrites; they hold only the most recently formatted
     * pair.
     */
    String formattedStartDate="",formattedEndDate="";
    private Context mContext;
    private List<RecentWeek> recentWeeks;

    public PreivousWinnersAdapters(Context mContext, List<RecentWeek> recentWeeks) {
        this.mContext = mContext;
        this.recentWeeks = recentWeeks;
    }

    @Override
    public int getItemCount() {
        return recentWeeks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,final int position) {
        // Reset first so a recycled holder does not keep the previous week's text or click action
        // if binding throws partway.
        holder.weekName.setText("");
        holder.themeName.setText("");
        holder.winnersLayout.setOnClickListener(null);
        try {
            RecentWeek recentWeek = recentWeeks.get(position);

            Picasso.get().load(recentWeek.getThemePicURL()).into(holder.contentImage);

            // Both formats use the default locale and time zone; parse(String) reads from the
            // start of the text and ignores anything after the seconds, and outputdf gives an
            // abbreviated month with a two-digit day.
            SimpleDateFormat inputdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputdf = new SimpleDateFormat("MMM dd");


            try {

                Date strt=inputdf.parse(recentWeek.getStartDate());
                Date ends=inputdf.parse(recentWeek.getEndDate());

                // weekName is set only when both dates parse. Otherwise it stays blank.
                if(strt!=null&&ends!=null) {
                     formattedStartDate =  outputdf.format(strt);

                     formattedEndDate = outputdf.format(ends);
                    holder.weekName.setText(formattedStartDate.concat(" - ").concat(formattedEndDate));


                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Set even when date parsing failed, so the theme name still appears beside a blank
            // range.
            holder.themeName.setText(recentWeek.getThemeName());


            // Reads weekName when tapped, so WinningPictures receives the formatted range, or an
            // empty string when parsing failed.
            holder.winnersLayout.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext,
                    WinningPictures.newInstance(recentWeek.getThemeName(),
                            recentWeek.getWeekNumber(),
                            holder.weekName.getText().toString(),recentWeek.themePicURL,
                            recentWeek.getYear())));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.model_previous_winner, viewGroup, false);

        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImage;
        TextView themeName, weekName;
        RelativeLayout winnersLayout;

        /**
         * Looks up the row's views once per holder; onBindViewHolder then only sets their content
         * and click action.
         */
        public MyViewHolder(View itemview) {
            super(itemview);

            contentImage = itemview.findViewById(R.id.iv_content_prev_winners);
            themeName = itemview.findViewById(R.id.tv_theme_name_prev_winner);
            weekName = itemview.findViewById(R.id.tv_week_name_prev_winner);
            winnersLayout = itemview.findViewById(R.id.rl_prev_winners);


        }
    }
}
