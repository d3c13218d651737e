package com.evromex.richlinkpreview;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A card previewing a link: the page's image on top, then its title, description and site name.
 * They come from the page's Open Graph / Twitter meta tags (the title falls back to the title
 * tag), read on a background task and cached for 30 days through Utils.setMetaDataCache.
 */
public class RichLinkViewTwitter extends LinearLayout {
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ImageView image;
    private final TextView title, description, site;
    /** The link shown now. A result for an older link, as when a recycled row is rebound, is dropped. */
    private String currentUrl;

    public RichLinkViewTwitter(Context context) {
        this(context, null);
    }

    public RichLinkViewTwitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (150 * getResources().getDisplayMetrics().density)));
        title = addText(context, pad, 2);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        description = addText(context, pad, 3);
        site = addText(context, pad, 1);
        site.setAlpha(0.6f);
    }

    private TextView addText(Context context, int pad, int maxLines) {
        TextView text = new TextView(context);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setMaxLines(maxLines);
        text.setEllipsize(TextUtils.TruncateAt.END);
        addView(text);
        return text;
    }

    public void setLink(String url, ViewListener listener) {
        currentUrl = url;
        MetaData cached = Utils.getMetaDataCache(getContext(), url);
        if (cached != null) {
            show(cached);
            listener.onSuccess(true);
            return;
        }
        // The card stays empty until the page has been read.
        show(new MetaData());
        PerformAsync.run(url, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object parameter) {
                try {
                    return readMetaData(url);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object reference, Object result) {
                if (!url.equals(currentUrl)) return;
                if (result instanceof Exception) {
                    listener.onError((Exception) result);
                    listener.onSuccess(false);
                } else if (result == null) {
                    listener.onSuccess(false);
                } else {
                    Utils.setMetaDataCache(getContext(), url, (MetaData) result);
                    show((MetaData) result);
                    listener.onSuccess(true);
                }
            }
        });
    }

    private void show(MetaData md) {
        title.setText(md.title);
        description.setText(md.description);
        description.setVisibility(TextUtils.isEmpty(md.description) ? GONE : VISIBLE);
        site.setText(md.sitename);
        if (TextUtils.isEmpty(md.imageurl)) {
            image.setVisibility(GONE);
        } else {
            image.setVisibility(VISIBLE);
            Picasso.get().load(md.imageurl).into(image);
        }
    }

    /**
     * Fetches the page and reads its preview. Returns null when the page has no title, as a page
     * without one has nothing to preview.
     */
    static MetaData readMetaData(String link) throws Exception {
        // Links found in text may lack a scheme, as in "www.example.com".
        String url = link.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? link : "https://" + link;
        HttpRequest.Result page = HttpRequest.get(url);
        if (page.e != null) throw page.e;
        if (page.respCode >= 400 || page.data == null) return null;
        String html = new String(page.data, StandardCharsets.UTF_8);

        // Open Graph and Twitter tags carry their key in property or name; the first of each wins.
        Map<String, String> tags = new HashMap<>();
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                attrs.put(attr.group(1).toLowerCase(), attr.group(2) != null ? attr.group(2) : attr.group(3));
            }
            String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            if (key != null && attrs.get("content") != null && !tags.containsKey(key.toLowerCase())) {
                tags.put(key.toLowerCase(), unescape(attrs.get("content")));
            }
        }
        Matcher titleTag = TITLE.matcher(html);

        MetaData md = new MetaData();
        md.url = url;
        md.title = first(tags.get("og:title"), tags.get("twitter:title"), titleTag.find() ? unescape(titleTag.group(1)) : null);
        if (TextUtils.isEmpty(md.title)) return null;
        md.description = first(tags.get("og:description"), tags.get("twitter:description"), tags.get("description"));
        String img = first(tags.get("og:image"), tags.get("twitter:image"), tags.get("twitter:image:src"));
        // Relative image paths are taken against the page's address.
        md.imageurl = img == null ? null : new URL(new URL(url), img).toString();
        md.sitename = first(tags.get("og:site_name"), Uri.parse(url).getHost());
        return md;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) return v.trim();
        }
        return null;
    }

    private static String unescape(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }
}
