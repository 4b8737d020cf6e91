/*
 * Tests CommentActivityBa and CommentTemplateActivity. CommentActivityBa loads quick phrases and
 * takes a template handed back under SELECTED_TEMPLATE. It lets template tags and phrases be
 * picked, refuses duplicate phrases, and saves new ones. It returns every chosen text as a JSON
 * array in the "1103" extra. CommentTemplateActivity lists templates from selectcommenttemplate
 * and refuses OK with nothing picked. It returns the picked template as JSON. A CommentActivityBa
 * started afterwards shows that template's tag without being handed it, so the pick is expected to
 * persist.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnoren.mobile.Wait;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    @Test
    public void templateTagsPhrasesAndTypedTextAreReturnedInOrder() {
        Backend.reply("notes.example/newnote/selectquickphrase", "{\"statu\":true,\"data\":[{\"phraseid\":\"p1\",\"content\":\"很好\"},{\"phraseid\":\"p2\",\"content\":\"再想想\"}]}");
        Backend.reply("notes.example/newnote/addquickphrase", "{\"statu\":true}");
        CommentActivityBa activity = Robolectric.buildActivity(CommentActivityBa.class, new Intent()).setup().get();
        TagContainerLayout phrases = activity.findViewById(R.id.tag_list);
        Wait.until(() -> phrases.getChildCount() == 2);

        // key_info names the template and content_value maps each group to its tag values; here
        // group "气氛" holds two tags.
        Intent picked = new Intent().putExtra("SELECTED_TEMPLATE", "{\"key_info\":\"课堂\",\"content_value\":{\"气氛\":[\"活跃\",\"沉闷\"]}}");
        activity.findViewById(R.id.switch_template).performClick();
        // The result is delivered straight to the activity as if the template screen had returned
        // OK, without running that screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        LinearLayout template = activity.findViewById(R.id.template_container);
        // Child 1 of the container is expected to be the template's tag layout; its tag 1 is "沉闷".
        TagContainerLayout templateTags = (TagContainerLayout) template.getChildAt(1);
        templateTags.getTagView(1).performClick();
        phrases.getTagView(0).performClick();
        ((EditText) activity.findViewById(R.id.add_comment_et)).setText("很好");
        activity.findViewById(R.id.comment_add_btn).performClick();
        // "很好" is already a phrase, so the add is refused with a toast.
        assertEquals(activity.getString(R.string.comment_phrase_repeated), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.add_comment_et)).setText("记笔记");
        activity.findViewById(R.id.comment_add_btn).performClick();
        // A new phrase raises the tag count from 2 to 3 once the server accepts it.
        Wait.until(() -> phrases.getChildCount() == 3);
        assertEquals("记笔记", Backend.requests("/newnote/addquickphrase").get(0).form.get("content"));
        ((EditText) activity.findViewById(R.id.add_comment_et)).setText("下课");

        // Text still in the box at submit ("下课") is expected to be returned too, as the last item.
        activity.findViewById(R.id.top_submit_btn).performClick();
        JSONArray items = JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("1103"));
        // Four items in exactly this order, each with fileType "PHRASE": template tag, added
        // phrase, picked phrase, typed text.
        assertEquals(4, items.size());
        String[] texts = {"沉闷", "记笔记", "很好", "下课"};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], items.getJSONObject(i).getString("fileContent"));
            assertEquals("PHRASE", items.getJSONObject(i).getString("fileType"));
        }
    }

    @Test
    public void aPickedTemplateIsReturnedAndNoneIsToldOf() {
        Backend.reply("notes.example/newnote/selectcommenttemplate", "{\"data\":[{\"key_info\":\"课堂\",\"content_value\":{\"气氛\":[\"活跃\"]}}]}");
        ActivityController<CommentTemplateActivity> controller = Robolectric.buildActivity(CommentTemplateActivity.class).setup();
        CommentTemplateActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.template_list);
        // Templates load asynchronously, so the adapter count is awaited before clicking.
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.top_menu_ok).performClick();
        assertEquals(activity.getString(R.string.comment_select_null), ShadowToast.getTextOfLatestToast());

        // A RecyclerView creates no child rows until measured and laid out; a fixed 720×1000 size
        // lets row 0 exist for the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.top_menu_ok).performClick();
        assertEquals("课堂", JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("SELECTED_TEMPLATE")).getString("key_info"));

        CommentActivityBa comments = Robolectric.buildActivity(CommentActivityBa.class, new Intent()).setup().get();
        // Only one tag is expected, matching the single value "活跃" of the template picked above.
        assertEquals(1, ((TagContainerLayout) ((LinearLayout) comments.findViewById(R.id.template_container)).getChildAt(1)).getChildCount());
    }
}
