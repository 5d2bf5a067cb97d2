/*
 * Shows a paged tutorial over a loaded background image, with an indicator view driven by the
 * pager and a Next button. Next advances one page. On the last page it pops the top back stack
 * entry and sends the host a START_LOGIN_SCREEN message. The host context must implement
 * MessageHandler, because onAttach casts it.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.MessageHandler;
import ru.pelraro.ui.fragments.adapter.TutorialAdapter;
import ru.pelraro.ui.fragments.view.TutorialIndicatorView;

public class TutorialFragment extends Fragment {

    private ViewPager pager;

    private TutorialAdapter adapter;
    private MessageHandler authListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MessageHandler fails here with a ClassCastException.
        authListener = (MessageHandler) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_activity, container, false);
        BackgroundImageLoader.create(getActivity(),
                (ImageView) view.findViewById(R.id.picture_background), R.color.main_background_color).load();

        pager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager is used, so the pages belong to this fragment.
        adapter = new TutorialAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        LinearLayoutManager layoutManagerHeader = new LinearLayoutManager(getActivity());
        layoutManagerHeader.setOrientation(LinearLayoutManager.HORIZONTAL);
        final TutorialIndicatorView indicator = (TutorialIndicatorView) view.findViewById(R.id.view_pager_indicator);
        indicator.setLayoutManager(layoutManagerHeader);
        indicator.setViewPager(pager);
        // This setter keeps a single listener, so the indicator replaces any listener set earlier
        // this way.
        pager.setOnPageChangeListener(indicator);

        View next = view.findViewById(R.id.next);
        next.setOnClickListener(nextClickListener);

        return view;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * onCreateView attaches it to the button.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With 4 pages the last index is 3: from page 3 the button finishes the tutorial, and
            // from page 1 it moves to page 2.
            if (pager.getCurrentItem() == adapter.getCount() - 1) {
                getFragmentManager().popBackStack();
                authListener.onMessageHandle(new Message(Message.Id.START_LOGIN_SCREEN, null,
                        EmailServiceResources.MailServiceResources.MYCOM));
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
