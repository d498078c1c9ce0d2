/*
 * Fills a two-column grid of contest cards and decides what tapping a card or its join button
 * does. Each bind picks one of three looks from the contest's flags: upcoming with a countdown,
 * running with a join button, or ended with a date range and submission count. Entry goes straight
 * to ContestDetailsFragment, except that a password-protected contest first opens a password
 * dialog, and navigation follows only after loadPassword gets a successful server answer. Tapping
 * an upcoming card instead shows an information dialog and enters nothing.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinViewContestAdapter extends RecyclerView.Adapter<JoinViewContestAdapter.MyViewHolder> {


    private Context mContext;
    /**
     * Held by reference, not copied, so the fragment's addAll calls change what this adapter shows
     * once it calls notifyDataSetChanged; it must not be null, since getItemCount reads its size.
     */
    private ArrayList<ItemContest> itemContestList;
    /**
     * Written only in the ended-contest branch of onBindViewHolder, so between binds they hold the
     * last ended card's formatted start and end dates.
     */
    String startDateText = "", endDateText = "";

    public JoinViewContestAdapter(Context mContext, ArrayList<ItemContest> itemContestList) {
        this.mContext = mContext;
        this.itemContestList = itemContestList;

    }

    @Override
    public int getItemCount() {
        return itemContestList.size();
    }


    /**
     * Sends the contest id and the entered password to the password-check endpoint asynchronously.
     * Only the HTTP status decides the outcome: a 2xx answer closes the dialog and pushes the
     * details screen, any other status shows a toast, and the response body is never read.
     */
    private void loadPassword(String password, ItemContest itemContest, Dialog dialog) {
        String url = "https://www.photoapp.example/api/images/CheckContestPassword";
        TalvinexApiInterface apiService =
                TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        Call<JsonElement> call = apiService.contestPasswordCheck(url, itemContest.id, password);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.isSuccessful()) {
                        dialog.dismiss();

                        Utility.replaceFramgentWithBackStack(mContext,
                                ContestDetailsFragment.newInstance(itemContest));

                    } else {

                        Toast.makeText(mContext, "Please enter valid code", Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the dialog open with no message, so the user can submit
            // again or cancel.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Builds the password dialog for one contest; it stays open until the server accepts the code
     * or the user taps cancel.
     */
    private void passwordDialog(ItemContest itemContest) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.dialog_contest_password, null, false);
            TextView cancle = view.findViewById(R.id.cancle);
            EditText password = view.findViewById(R.id.password);
            TextView submit = view.findViewById(R.id.submit);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enteredPassword = password.getText().toString();
                    // Emptiness is tested before trimming, so input made only of spaces passes
                    // this check and is sent as an empty string.
                    if (!enteredPassword.isEmpty()) {
                        enteredPassword = enteredPassword.trim();

                        loadPassword(enteredPassword, itemContest, dialog);
                    }

                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // This runs after the white background set above, so the dialog window ends up
            // transparent.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(view);

            dialog.show();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        try {
            // Both formats are built anew on each bind and are captured by the click lambda below,
            // which parses with them later.
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat toDate = new SimpleDateFormat("MMM dd");

            final ItemContest contest = itemContestList.get(position);
            Picasso.get().load(contest.getBackgroundImagePath()).into(holder.contestImage);
            holder.titleText.setText(contest.getTitle());
            // For an upcoming contest the card shows an information dialog and returns; if
            // building it throws, for example on an unparsable start date, control falls through
            // to the same join logic as the button.
            holder.contestLayout.setOnClickListener((view) -> {


                if (contest.isUpcoming) {//if contest is upcoming
                    try {
                        // Only feeds the dialog text; the password check itself happens in the
                        // join path below.
                        String privacyLabel = contest.isPasswordProtected ? "Private" : "Public";
                        Date startDate = fromFormat.parse(contest.getStartDate());
                        String formattedDate = toDate.format(startDate);

                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_upcomming);

                        TextView details = dialog.findViewById(R.id.details), got_it = dialog.findViewById(R.id.got_it);
                        details.setText

                                (contest.title + " is a " + privacyLabel + " contest starting from " + formattedDate + ". Time to get ready with your photos.");


                        got_it.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();

                        // Returning here keeps an upcoming contest from reaching the password
                        // dialog or the details screen.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (contest.isPasswordProtected()) {
                    passwordDialog(contest);
                } else {
                    Utility.replaceFramgentWithBackStack(mContext, ContestDetailsFragment.newInstance(contest));
                }


            });
            // Unlike the card click, this has no upcoming check, but the button is hidden on
            // upcoming and ended cards, so in practice only running cards reach it.
            holder.joinButton.setOnClickListener((view) -> {
                if (contest.isPasswordProtected()) {
                    passwordDialog(contest);
                } else {
                    Utility.replaceFramgentWithBackStack(mContext, ContestDetailsFragment.newInstance(contest));
                }
            });
            // Each branch sets the visibility of every view it uses, because holders are recycled
            // and a view hidden for one contest would otherwise stay hidden for the next one bound
            // into the same holder.
            if (contest.isUpcoming) {
                holder.shadeView.setVisibility(View.GONE);
                holder.runningShadeView.setVisibility(View.VISIBLE);
                holder.submissionText.setVisibility(View.GONE);
                holder.joinButton.setVisibility(View.GONE);
                holder.subtitleText.setText("starting in");
                holder.upcomingLayout.setVisibility(View.VISIBLE);
                //set upcoming contest time..
                try {
                    Date contestStartDate = fromFormat.parse(contest.startDate);

                    Date today_Date = new Date();


                    //if currentDate greater than contestStartDate date then not show date
                    if (today_Date.after(contestStartDate)) {
                        holder.upcomingLayout.setVisibility(View.GONE);
                    } else {
                        // remaining time until the start, shown as days:hours:minutes
                        long diff = contestStartDate.getTime() - today_Date.getTime();
                        long secondsInMilli = 1000;
                        long minutesInMilli = secondsInMilli * 60;
                        long hoursInMilli = minutesInMilli * 60;
                        long daysInMilli = hoursInMilli * 24;

                        // Worked example: diff of 93,780,000 ms gives 1 day, 93,780,000 /
                        // 3,600,000 = 26 hours, then 26 % 24 = 2, and 1563 minutes % 60 = 3, shown
                        // as "01:02:03".
                        long diffDays = diff / daysInMilli;
                        long diffHours = diff / hoursInMilli % 24;
                        long diffMin = diff / minutesInMilli % 60;
                        // %02d only pads, so a start 120 days away shows three digits, as in
                        // "120:05:07".
                        String contestStartFormat = String.format("%02d", diffDays) + ":" + String.format("%02d", diffHours) + ":" + String.format("%02d", diffMin);
                        holder.upcomingTimeText.setText(contestStartFormat);

                    }


                } catch (Exception e) {
                    // An unparsable start date hides the countdown instead of leaving text from an
                    // earlier bind.
                    holder.upcomingLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            } else {
                holder.upcomingLayout.setVisibility(View.GONE);
                if (contest.isRunning) {
                    holder.shadeView.setVisibility(View.GONE);
                    holder.runningShadeView.setVisibility(View.VISIBLE);
                    holder.joinButton.setVisibility(View.VISIBLE);
                    holder.submissionText.setVisibility(View.GONE);
                    try {
                        String endDate = contest.endDate;
                        // The subtitle is the end date passed through Timestamp.getOwnZoneDateTime
                        // and then Timestamp.getIntervalUpcoming together with the contest's UTC
                        // value.
                        String toDateData = Timestamp.getOwnZoneDateTime(endDate);

                        holder.subtitleText.setText(Timestamp.getIntervalUpcoming(toDateData, contest.getUtc()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    holder.shadeView.setVisibility(View.VISIBLE);
                    holder.runningShadeView.setVisibility(View.GONE);
                    holder.joinButton.setVisibility(View.GONE);
                    // Ended password-protected contests hide the submission count; the text below
                    // is still set, so the view holds current text if it is shown later.
                    if (contest.isPasswordProtected) {
                        holder.submissionText.setVisibility(View.GONE);
                    } else {
                        holder.submissionText.setVisibility(View.VISIBLE);
                    }
                    holder.submissionText.setText(Utility.convertToK(contest.submission) + " submissions");

                    try {
                        Date fromDateData = fromFormat.parse(contest.getStartDate());
                        Date toDateData = fromFormat.parse(contest.getEndDate());

                        // The subtitle is only replaced when both dates parse; otherwise it keeps
                        // whatever text this holder had before.
                        if (fromDateData != null && toDateData != null) {
                            startDateText = toDate.format(fromDateData);
                            endDateText = toDate.format(toDateData);

                            String dateRange = startDateText.concat(" - ").concat(endDateText);
                            holder.subtitleText.setText(dateRange);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            // Any exception stops binding, so the card may show a mix of this contest's fields and
            // values from the previous bind.
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attachToRoot is false because RecyclerView
        // attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest, parent, false);
        return new MyViewHolder(itemView);
    }


    /**
     * Looks up each child view once per inflated item so that every bind reuses the cached
     * references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView contestImage, shadeView, runningShadeView;
        TextView titleText, subtitleText, submissionText, upcomingTimeText;
        Button joinButton;
        RelativeLayout contestLayout;
        LinearLayout upcomingLayout;


        public MyViewHolder(View view) {
            super(view);
            contestImage = view.findViewById(R.id.iv_contest_image);
            shadeView = view.findViewById(R.id.iv_contest_shade);
            runningShadeView = view.findViewById(R.id.iv_contest_shade_running);
            titleText = view.findViewById(R.id.tv_contest_title);
            subtitleText = view.findViewById(R.id.tv_contest_subtitle);
            submissionText = view.findViewById(R.id.tv_contest_submission);
            joinButton = view.findViewById(R.id.btn_contest_join);
            contestLayout = view.findViewById(R.id.contest);
            upcomingLayout = view.findViewById(R.id.ll_upcoming);
            upcomingTimeText = view.findViewById(R.id.upcomming_time);


        }
    }
}
