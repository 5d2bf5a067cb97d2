/*
 * Builds the sticker packs from a configuration document embedded as a string literal and returns
 * the sticker list that the app's ConfigParser produces from it. The listener is handed to the
 * parser and is not used anywhere else here. Each call creates a new parser and parses the literal
 * again, so nothing is cached between calls. A JSON failure or a required-field failure is
 * swallowed and reported as an empty list rather than thrown.
 */
package ru.pelraro.logic.content;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.RestoreListener;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.EmojiconDto;

/**
 * Holds no state; its single static method is the only entry point.
 */
public class StickerPackLoader {

    /**
     * The returned list is either the one reached through the parsed features or
     * Collections.emptyList() on failure. The empty list rejects changes with
     * UnsupportedOperationException, so callers that need to modify the result should copy it
     * first. Exceptions other than the two caught types still propagate to the caller.
     */
    public static List<EmojiconDto> loadStickerPacks(RestoreListener listener) {
        // The try covers both building the JSON object and walking the parsed result, so a failure
        // at either stage reaches the same catch.
        try {
            // A fresh parser is made on every call; what the listener receives during parsing is
            // decided inside ConfigParser.
            ConfigParser configParser = new ConfigParser(listener);
            // The literal holds an empty config object and a stickers array of eight packs, in
            // this order: pack_5, pack_1, pack_2, pack_3, pack_4, agent_95, agent_157 and
            // agent_124. Each pack has a name, a thumbnailUrl and its own stickers array whose
            // items carry only an imageUrl. The item counts per pack are 12, 8, 6, 7, 7, 25, 60
            // and 24, which gives 149 stickers in total. A syntax slip anywhere in the
            // concatenated string makes this constructor throw JSONException, and the method then
            // returns an empty list, so every pack is lost at once.
            JSONObject json = new JSONObject(
                    "{\n" +
                            " \"config\": {},    \"stickers\": [{\n" +
                            "                        \"name\": \"pack_5\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/53/0D98B2.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/3A/28F1C0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/E4/6C2BE3.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/CD/EF5D42.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/18/E4B583.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/2D/FA3DF9.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/97/542B15.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/2C/F09A02.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F4/E05999.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B6/CD2C0B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/DD/38F339.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/65/211FF1.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BD/766279.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"pack_1\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/77/E8540C.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/CE/047730.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/EB/FC0FF0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/09/E90EED.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/E9/928D42.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/6E/C5AF6F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/76/5A2CDE.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/66/1304D7.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A7/89E112.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"pack_2\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/EF/AB0059.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/07/A47D53.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/73/FADC52.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A6/31727E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/EB/682B1A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/61/E497E1.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4B/72F4BB.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"pack_3\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/7D/5CA6E8.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/43/47F56F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C0/583132.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/70/512113.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A5/6683BB.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/94/9CA6EF.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/43/49CEC6.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B7/54014D.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"pack_4\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/48/8E35EB.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/6A/29641D.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/67/AD7FF0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/E4/848A1A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/08/04DE3E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/CA/036C64.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1F/639666.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BC/95BA2B.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"agent_95\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/A5/DC3118.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/34/B01EB5.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/06/AEBF82.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/3D/B1A777.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C8/0DE327.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B0/C54D69.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/5D/DA7569.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4C/DAC879.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/22/C507F8.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BF/34D008.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/64/774B2A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/99/72DA6A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/2E/94E766.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/59/D95C8E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1D/334E9E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/FC/FBB100.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F6/672034.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/67/DB852A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4E/43975C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/44/BB5948.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/EE/847B01.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/90/41D6AA.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/11/A8837F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/7A/BE6413.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/54/DB3E0C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/63/2BAEA7.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"agent_157\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/2B/6A1979.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4B/2F1FCE.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BE/DA6C7B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/9F/6C41A5.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1D/98E6B9.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/FE/B9E771.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/8B/2BB7C7.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/71/21B638.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/97/942772.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D2/F36CC8.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F2/FD0445.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/FA/97DA9C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/65/CC1C85.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C7/E77D4B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/60/E41191.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/79/B3451D.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BF/5EE092.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/37/DA2E56.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1F/F56CBB.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/19/A6B478.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/8C/A1A35B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/15/968B1C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/9B/B3682C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B7/E1B492.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BF/52430C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/38/76524C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F0/C62D9E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/19/5A945B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/70/3B4DC6.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C2/35DAC3.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/89/D32098.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/7E/BD083E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D5/E6D3E0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/95/54940C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/18/884F88.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/17/5FA2D6.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/03/40D842.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4D/8FCA1A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D3/FDDF3F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C5/3DC22F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1E/E64BB0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/EE/8067FE.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/68/51F20F.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D1/882735.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/32/316431.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/EA/B95D5D.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A8/99FDDF.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D2/9B7E0B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/DB/984D14.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/C5/6DF9A3.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/E7/AD757B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A9/3DCA3E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/BF/23633D.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/59/1CF43B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/E3/810B7A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B4/CAD466.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/48/687E4B.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B9/4A8B45.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/46/4EF001.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/4C/CD41BA.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/CB/DCE33F.png\"\n" +
                            "                        }]\n" +
                            "                }, {\n" +
                            "                        \"name\": \"agent_124\",\n" +
                            "                        \"thumbnailUrl\": \"https://stickers.cdn.example/img/84/C9F4AA.png\",\n" +
                            "                        \"stickers\": [{\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/89/5CB0C4.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/AA/98E0C2.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/90/58B491.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/0B/808D0E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A9/1CF1DB.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/A6/A79B57.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/79/45FE92.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/36/87B629.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/50/CD93A0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/2B/1FD6ED.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/DD/72E75D.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/29/307A82.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/88/C73A7C.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/1B/FC7499.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/B5/620A5A.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F8/3A9000.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/09/EE87C0.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/33/5A4927.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/D6/541580.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/94/048D0E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/88/35A491.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/AF/417E1E.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/F0/1C7CAE.png\"\n" +
                            "                        }, {\n" +
                            "                                \"imageUrl\": \"https://stickers.cdn.example/img/20/6D8774.png\"\n" +
                            "                        }]\n" +
                            "                }]}");

            // Of the whole parsed configuration only the features' sticker list is kept; the rest
            // of the parse result is dropped as soon as this chain returns.
            return configParser
                    .parse(json)
                    .getFeatures()
                    .getStickers();
        } catch (JSONException | RequiredFieldException e) {
            // Both failures lead to the same empty result and nothing is logged here, so a caller
            // cannot tell a malformed literal from a RequiredFieldException.
            return Collections.emptyList();
        }
    }

}
