/*
 * Resolves the style settings for an ad slot identified by subType, blockId and type. It first
 * asks AdDataStore for a stored record and parses its JSON. When there is no record, or parsing
 * throws, it scans the bundled JSON list from AdPlugin for the first matching entry instead. Each
 * candidate goes through buildConfig, which decodes the nested style text into the Style class
 * picked by the runtime class of styleKind, and a null style discards the candidate. The provider
 * is a process-wide singleton holding the first Context passed in.
 */
package com.valretix.android.ad.style;

import android.content.Context;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdPlugin;
import com.google.gson.Gson;
import com.valretix.lib.internal.DataBean;

import java.util.List;

/**
 * style config data provider
 */
public final class AdStyleConfigProvider {


    private Context context;

    private static AdStyleConfigProvider instance;

    private AdStyleConfigProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the Context of the
     * first call is kept for every later lookup.
     */
    public synchronized static AdStyleConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdStyleConfigProvider(context);
        }
        return instance;
    }

    /**
     * styleKind is used only for its runtime type, which selects the Style subclass to decode;
     * none of its fields are read.
     */
    public final AdStyleConfig getConfig(int subType, String blockId, int type,Object styleKind) {
        return loadConfig(subType,blockId, type,styleKind);
    }

    public static void reset() {
    }

    private AdStyleConfig loadConfig(int subType, String blockId, int type, Object styleKind) {
        AdStyleConfig config = null;
        //get from dynamic config
        AdDataStore.StyleRecord client = AdDataStore.getInstance(context).query(subType, blockId, type);//query adconfig
        // A null or empty configJson is treated like a missing record and goes to the asset path.
        if (client != null
                && client.configJson != null
                && !client.configJson.equals("")) {
            String configJson = client.configJson;
            try {
                Gson gson = new Gson();
                AdStyleConfigInner inner = gson.fromJson(configJson,
                        new AdStyleConfigInnerToken(this).getType());
                //styleParse
                config = buildConfig(inner,styleKind);
            } catch (Exception e) {
                if (AdConstants.debugEnabled) {
                    e.printStackTrace();
                }
                // Reached when Gson throws on the stored record: the data store is cleared and the
                // result comes from the bundled asset list instead.
                AdDataStore.getInstance(null);
                AdDataStore.clearAll();
                config = loadConfigFromAsset(subType, blockId, type, styleKind);
            }
        } else {
            //get from asset default config
            String json = AdPlugin.getInstance().getAdStyleConfig();
            // A missing asset string is treated as a packaging error and thrown, rather than
            // returning null.
            if (json == null) {
                throw new RuntimeException(
                        "Losing the file assetsmobgi/ad/ad_style_config.txt");
            }

            Gson gson = new Gson();
            List<AdStyleConfigInner> list = gson.fromJson(json,
                    new AdStyleConfigListToken(this).getType());

            // Linear scan for the first entry whose block_id, subType and type all match and whose
            // style decodes. For example, if two entries match (1, "b", 2) and the first has
            // malformed style text, the first yields null and the second is returned. Null is
            // returned when no entry qualifies.
            for (int i = 0; i < list.size(); i++) {
                AdStyleConfigInner inner = list.get(i);
                if (inner.block_id.equals(blockId)
                        && inner.subType == subType
                        && inner.type == type) {
                    config = buildConfig(inner,styleKind);
                    if (config != null) {
                        return config;
                    }
                }
            }
        }
        return config;
    }

    /**
     * Loads the style config from the bundled asset only.
     */
    private AdStyleConfig loadConfigFromAsset(int subType, String blockId, int type, Object styleKind) {
        // Same scan as the asset branch of loadConfig, used after a stored record fails to parse;
        // it never reads AdDataStore.
        AdStyleConfig config = null;
        //get from asset default config
        String json = AdPlugin.getInstance().getAdStyleConfig();
        if (json == null) {
            throw new RuntimeException(
                    "Losing the file assetsmobgi/ad/ad_style_config.txt");
        }

        Gson gson = new Gson();
        List<AdStyleConfigInner> list = gson.fromJson(json,
                new AdStyleConfigListToken(this).getType());

        for (int i = 0; i < list.size(); i++) {
            AdStyleConfigInner inner = list.get(i);
            if (inner.block_id.equals(blockId)
                    && inner.subType == subType
                    && inner.type == type) {
                config = buildConfig(inner,styleKind);
                if (config != null) {
                    return config;
                }
            }
        }
        return config;
    }

    /**
     * Copies the slot keys, then returns null instead of a config without a style when decoding
     * fails or styleKind is none of the three handled kinds.
     */
    private AdStyleConfig buildConfig(AdStyleConfigInner inner, Object styleKind) {
        AdStyleConfig config = new AdStyleConfig();
        config.block_id = inner.block_id;
        config.subType = inner.subType;
        config.type = inner.type;
        //styleParse

        Style style = parseStyle(styleKind,inner.style);

        if(style == null)
        {
            config = null;
        }
        else
        {
            config.style = style;
        }
        return config;
    }

    /**
     * The first matching instanceof check wins. Both banner branches decode into
     * BannerAdDetailedStyle, because BaseBannerStyleToken captures that type. A null style string
     * makes Gson return null, which also rejects the entry.
     */
    private Style parseStyle(Object styleKind, String style) {
        if(styleKind instanceof PreemtiveStyle)
        {
            try {
                Gson gson = new Gson();
                return gson.fromJson(style,
                        new PreemtiveStyleToken(this).getType());
            } catch (Exception e) {
                if (AdConstants.debugEnabled) {
                    e.printStackTrace();
                }
                return null;
            }
        } else if (styleKind instanceof BaseBannerStyle)
        {
            try {
                Gson gson = new Gson();
                return gson.fromJson(style,
                        new BaseBannerStyleToken(this).getType());
            } catch (Exception e) {
                if (AdConstants.debugEnabled) {
                    e.printStackTrace();
                }
                return null;
            }
        }else if (styleKind instanceof BannerAdDetailedStyle)
        {
            try {
                Gson gson = new Gson();
                return gson.fromJson(style,
                        new BannerAdDetailedStyleToken(this).getType());
            } catch (Exception e) {
                if (AdConstants.debugEnabled) {
                    e.printStackTrace();
                }
                return null;
            }
        }



        // Any other styleKind, including null, yields null, so buildConfig discards the entry.
        return null;
    }

    /**
     * Gson shape of one style record: the slot keys plus style, which holds JSON text that
     * parseStyle decodes in a second pass.
     */
    class AdStyleConfigInner extends DataBean {
        public String block_id;

        public int subType;

        public int type;

        public String style;

        private AdStyleConfigProvider provider;

        private AdStyleConfigInner() {
        }
    }
}
