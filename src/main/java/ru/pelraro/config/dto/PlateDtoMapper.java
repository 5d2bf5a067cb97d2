/*
 * Turns the plates section of FeatureFlags into Plate objects with their show conditions.
 * createPlates resolves each plate's type, builds either a CustomPlate with buttons, texts and
 * intent payloads or a NavigablePlate with display text, then attaches statistics and conditions.
 * Conditions come from two visitors: PlateRuleVisitor for a plate's own rules and
 * CommonRuleVisitor for the common rules merged into every plate. Both delegate to
 * PlateRuleFactory, which looks up counter storages from ConfigProvider by key and action.
 * Malformed colours, enum names, actions or periods throw, and nothing here catches them, so one
 * bad entry aborts the whole createPlates call.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.ConfigProvider;
import ru.pelraro.config.ConfigurationStorage;
import ru.pelraro.data.cache.SortedUniqueList;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.content.ShowDaysSequences;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.plates.BasePlate;
import ru.pelraro.logic.plates.ConditionRule;
import ru.pelraro.logic.plates.CounterRule;
import ru.pelraro.logic.plates.CustomPlate;
import ru.pelraro.logic.plates.CustomPlateButtonAction;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.DateRangeRule;
import ru.pelraro.logic.plates.NavigablePlate;
import ru.pelraro.logic.plates.PlateCondition;
import ru.pelraro.logic.plates.PlateCounter;
import ru.pelraro.logic.plates.PlateStorage;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.logic.plates.SequencePlateCondition;
import ru.pelraro.logic.plates.ShowFrequencyRule;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.PlatesDto;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.CollectionUtils2;
import ru.pelraro.utils.text.TextUtil;

public class PlateDtoMapper {

    /**
     * Supplies plate storages, session storages and the configuration storage to every
     * PlateRuleFactory this mapper creates.
     */
    private final ConfigProvider config;

    public PlateDtoMapper(ConfigProvider config) {
        this.config = config;
    }

    /**
     * Builds one plate per DTO entry in config order and drops entries that end up unusable; any
     * exception from a nested mapper propagates, so no plates are returned at all.
     */
    public Collection<Plate> createPlates(FeatureFlags.PlatesDto platesInfo) {
        ArrayList<Plate> plates = new ArrayList<>();
        // Common rules are mapped once, before the loop, and the resulting condition objects are
        // handed to every plate's merge.
        List<PlateCondition> commonRules = mapCommonRules(platesInfo.getCommonRules(), config);
        for (FeatureFlags.PlatesDto.PlateDto plateInfo : platesInfo.getPlates()) {
            PlateType type;
            // An explicit type wins; without one, the plate id itself is passed to
            // PlateType.create, so a plate whose id names a type needs no separate type field.
            if (!TextUtils.isEmpty(plateInfo.getType())) {
                type = PlateType.create(plateInfo.getType());
            } else {
                type = PlateType.create(plateInfo.getId());
            }
            final BasePlate plate;
            // Custom plates carry layout, buttons and texts; every other type becomes a
            // NavigablePlate that holds only display strings.
            if (type == PlateType.CUSTOM) {
                plate = createCustomPlate(plateInfo);
            } else {
                plate = createPlate(plateInfo);
            }
            // Id, type and statistics are set before type.getShownChecker().createRules(plate) is
            // called below, so those rules are created from a plate that already has them.
            plate.setPlateId(plateInfo.getId());
            plate.setType(type);
            plate.setStatistics(mapStatistics(plateInfo.getStatistics()));
            List<PlateCondition> rules = mapRules(plateInfo, config);
            // Only this union of the plate's own rules and the common rules decides whether the
            // plate is kept; the checker's rules added on the next line do not count.
            Collection<PlateCondition> items =  CollectionUtils2.merge(rules, commonRules);
            // The type's show rules (with the connection and inbox rules every plate gets) join them.
            plate.setItems(CollectionUtils2.merge(items, type.getShownChecker().createRules(plate)));
            // A plate of a known type with no rules of its own is still kept when common rules
            // exist. A plate of UNKNOWN type is always discarded, even though it was fully built
            // and given its items.
            if (type != PlateType.UNKNOWN && !items.isEmpty()) {
                plates.add(plate);
            }
        }
        return plates;
    }

    /**
     * Common rules use the fixed key "_common_rules_id" in place of a plate id, so their counter
     * storages are looked up under that shared key and the rule's action.
     */
    private List<PlateCondition> mapCommonRules(List<FeatureFlags.PlatesDto.CommonRuleDto> commonRules, ConfigProvider config) {
        ArrayList<PlateCondition> result = new ArrayList<>();
        final CommonRuleVisitor commonRuleVisitor = new CommonRuleVisitor("_common_rules_id", config);
        for (FeatureFlags.PlatesDto.CommonRuleDto rule : commonRules) {
            result.add(rule.accept(commonRuleVisitor));
        }
        return result;
    }

    @NonNull
    private BasePlate createPlate(FeatureFlags.PlatesDto.PlateDto plateInfo) {
        // Copies the display fields verbatim; rules, statistics and type are set afterwards by
        // createPlates.
        final NavigablePlate plate = new NavigablePlate();
        plate.setTitleOverride(plateInfo.getTitleOverride());
        plate.setSubtitleOverride(plateInfo.getSubtitleOverride());
        plate.setDescription(plateInfo.getDescription());
        plate.setTitle(plateInfo.getTitle());
        plate.setCaption(plateInfo.getCaption());
        plate.setLines(plateInfo.getLines());
        return plate;
    }

    /**
     * Builds the custom layout via toCustomPlateInfo, which throws on an unknown location, an
     * unknown text type or an invalid colour.
     */
    private BasePlate createCustomPlate(FeatureFlags.PlatesDto.PlateDto plateInfo) {
        final CustomPlate plate = new CustomPlate();
        plate.setPlateId(plateInfo.getId());
        plate.setCustomInfo(toCustomPlateInfo(plateInfo));
        plate.setAppendGet(plateInfo.getAppendGet());
        return plate;
    }

    /**
     * Each rule DTO dispatches through accept to its matching visit method, so the rule's kind,
     * not its position, picks the factory call; the result follows the DTO list order.
     */
    private List<PlateCondition> mapRules(FeatureFlags.PlatesDto.PlateDto plateInfo, ConfigProvider config) {
        List<PlateCondition> result = new ArrayList<>();
        final PlateRuleVisitor plateRuleVisitor = new PlateRuleVisitor(plateInfo.getId(), config);
        for (FeatureFlags.PlatesDto.PlateDto.RuleDto rule : plateInfo.getRules()) {
            result.add(rule.accept(plateRuleVisitor));
        }
        return result;
    }

    /**
     * Each statistic keeps its URL and has its action type string converted by
     * AdsStatistic.ActionType.from.
     */
    private List<AdsStatistic> mapStatistics(List<FeatureFlags.PlatesDto.PlateDto.StatisticDto> statistics) {
        final ArrayList<AdsStatistic> items = new ArrayList<>();
        for (FeatureFlags.PlatesDto.PlateDto.StatisticDto statistic : statistics) {
            AdsStatistic adsStatistic = new AdsStatistic();
            adsStatistic.setUrl(statistic.getUrl());
            adsStatistic.setActionType(AdsStatistic.ActionType.from(statistic.getActionType()));
            items.add(adsStatistic);
        }
        return items;
    }

    private CustomPlateInfo toCustomPlateInfo(FeatureFlags.PlatesDto.PlateDto plateInfo) {
        final CustomPlateInfo customInfo = new CustomPlateInfo();
        // The info's type is the plate id, not the type field resolved in createPlates.
        customInfo.setType(plateInfo.getId());
        customInfo.setImageUrl(plateInfo.getImageUrl());
        customInfo.setVisibleCloseButton(plateInfo.getVisibleCloseButton());
        // The location name is upper-cased in Locale.ENGLISH before valueOf, so "top" would match
        // a constant named TOP on any device locale; a name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        customInfo.setLocation(Plate.Location.valueOf(plateInfo.getLocation().toUpperCase(Locale.ENGLISH)));
        customInfo.setButtons(mapButtons(plateInfo.getButtons()));
        customInfo.setTexts(mapTexts(plateInfo.getTexts()));
        return customInfo;
    }

    /**
     * Texts keep their DTO order; each text colour must pass validateColor, and each type name
     * must match a TextInfo.Type constant after upper-casing, otherwise the exception aborts the
     * mapping.
     */
    private List<CustomPlateInfo.TextInfo> mapTexts(List<FeatureFlags.PlatesDto.PlateDto.TextDto> textsInfo) {
        List<CustomPlateInfo.TextInfo> texts = new ArrayList<>();
        for (FeatureFlags.PlatesDto.PlateDto.TextDto platesDto : textsInfo) {
            final CustomPlateInfo.TextInfo textInfo = new CustomPlateInfo.TextInfo();
            textInfo.setAlignment(platesDto.getAlignment());
            textInfo.setSize(platesDto.getSize());
            textInfo.setTextColor(validateColor(platesDto.getTextColor()));
            textInfo.setText(platesDto.getText());
            textInfo.setType(CustomPlateInfo.TextInfo.Type.valueOf(platesDto.getType().toUpperCase(Locale.ENGLISH)));
            texts.add(textInfo);
        }
        return texts;
    }

    /**
     * Fill and text colours are required and validated; the stroke colour is optional and becomes
     * null when empty.
     */
    private List<CustomPlateInfo.Button> mapButtons(List<FeatureFlags.PlatesDto.PlateDto.ButtonDto> buttons) {
        ArrayList<CustomPlateInfo.Button> result = new ArrayList<>();
        for (FeatureFlags.PlatesDto.PlateDto.ButtonDto originBtn : buttons) {
            final CustomPlateInfo.Button button = new CustomPlateInfo.Button();
            final String actionType = originBtn.getActionType();
            button.setFillColor(validateColor(originBtn.getFillColor()));
            button.setTextColor(validateColor(originBtn.getTextColor()));
            button.setStrokeColor(TextUtils.isEmpty(originBtn.getStrokeColor()) ? null : validateColor(originBtn.getStrokeColor()));
            button.setTitle(originBtn.getTitle());
            final CustomPlateInfo.ButtonPayload buttonPayload = new CustomPlateInfo.ButtonPayload();
            // The action type picks the payload: "android-intent" fills intent info, "url" the
            // URL, "action" a CustomPlateButtonAction. A button with no payload skips this check
            // and is kept with an empty ButtonPayload, whatever its action type.
            if (originBtn.getPayload() != null) {
                if ("android-intent".equals(actionType)) {
                    buttonPayload.setIntentInfo(toIntentInfo(originBtn.getPayload().getIntent()));
                } else if ("url".equals(actionType)) {
                    buttonPayload.setUrl(originBtn.getPayload().getUrl());
                } else if ("action".equals(actionType)) {
                    buttonPayload.setAction(toButtonAction(originBtn.getPayload().getAction()));
                } else {
                    // buttons of unknown action type are skipped
                    continue;
                }
            }
            button.setPayload(buttonPayload);
            result.add(button);
        }
        return result;
    }

    /**
     * Maps the action name to its enum; null and unrecognised names both give null instead of
     * throwing, e.g. "archive" yields null.
     */
    private CustomPlateButtonAction toButtonAction(String actionType) {
        if (actionType == null) {
            return null;
        }
        switch (actionType) {
            case "postpone":
                return CustomPlateButtonAction.POSTPONE;
            case "mark_all_as_read":
                return CustomPlateButtonAction.MARK_ALL_AS_READ;
            case "enable_metathreads":
                return CustomPlateButtonAction.ENABLE_META_THREADS;
            default:
                return null;
        }
    }

    /**
     * Returns null for a missing intent; otherwise copies each field and flattens the extras list
     * into one map.
     */
    private CustomPlateInfo.ButtonPayload.IntentInfo toIntentInfo(FeatureFlags.PlatesDto.PlateDto.ButtonDto.PayloadDto.IntentDto intent) {
        CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = null;
        if (intent != null) {
            intentInfo = new CustomPlateInfo.ButtonPayload.IntentInfo();
            intentInfo.setAction(intent.getAction());
            intentInfo.setUri(intent.getUri());
            intentInfo.setCategory(intent.getCategory());
            intentInfo.setType(intent.getType());
            intentInfo.setComponentClassName(intent.getComponentClassName());
            intentInfo.setComponentPackage(intent.getComponentPackage());
            intentInfo.setExtras(mergeExtras(intent.getExtras()));
        }
        return intentInfo;
    }

    /**
     * Later maps overwrite earlier ones on the same key: [{a=1}, {a=2, b=3}] becomes {a=2, b=3}.
     * An empty list gives an empty map.
     */
    private Map<String, String> mergeExtras(List<Map<String, String>> extras) {
        HashMap<String, String> res = new HashMap<>();
        for (Map<String, String> extra : extras) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                res.put(entry.getKey(), entry.getValue());
            }
        }
        return res;
    }

    /**
     * Returns the input unchanged once Color.parseColor accepts it, e.g. "#FF0000". An empty
     * string throws IllegalStateException, and an unparsable one is rethrown as an
     * IllegalArgumentException that carries only the original message.
     */
    private String validateColor(String color) {
        if (TextUtils.isEmpty(color)) {
            throw new IllegalStateException("text color is empty");
        }
        try {
            Color.parseColor(color);
            return color;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Maps one plate's rule DTOs, each kind (counter, date range, day sequence, events, frequency)
     * to the PlateRuleFactory call taking the same parameters.
     */
    private static class PlateRuleVisitor implements PlatesDto.PlateDto.RuleDto.Visitor<PlateCondition> {

        /**
         * Bound to the plate's id, so counter storages are looked up per plate.
         */
        private final PlateRuleFactory factory;

        private PlateRuleVisitor(String plateId, ConfigProvider config) {
            this.factory = new PlateRuleFactory(plateId, config);
        }

        @Override
        public PlateCondition visit(PlatesDto.PlateDto.CounterRuleDto rule) {
            return mapPeriodic(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.PlateDto.DateRangeRuleDto rule) {
            return mapPair(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.PlateDto.SequenceRuleDto rule) {
            return mapSequence(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.PlateDto.EventsRuleDto rule) {
            return mapEvents(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.PlateDto.FrequencyRuleDto rule) {
            return mapSession(rule);
        }

        public PlateCondition mapPeriodic(FeatureFlags.PlatesDto.PlateDto.CounterRuleDto periodicRule) {
            return factory.createPlateRule(periodicRule.getMin(), periodicRule.getMax(), periodicRule.getAction(), periodicRule.getPeriod());
        }

        public PlateCondition mapPair(PlatesDto.PlateDto.DateRangeRuleDto pairRule) {
            return factory.createPairRule(pairRule.getFrom(), pairRule.getTo());
        }

        public PlateCondition mapSequence(PlatesDto.PlateDto.SequenceRuleDto sequenceRule) {
            return factory.createSequenceRule(
                    sequenceRule.getDays(), sequenceRule.getFrom(), sequenceRule.getTo()
            );
        }

        public PlateCondition mapEvents(PlatesDto.PlateDto.EventsRuleDto eventsRule) {
            return factory.createEventsRule(eventsRule.getConditions());
        }

        public PlateCondition mapSession(PlatesDto.PlateDto.FrequencyRuleDto rule) {
            return factory.createSessionRule(rule.getMaxAppearCount(), rule.getMinTimeDistance(), rule.getCheckAppearCountInterval());
        }

    }

    /**
     * Mirrors PlateRuleVisitor for the common rules section; it has a conditions rule kind in
     * place of the events rule, and both kinds end up as a ConditionRule.
     */
    private static class CommonRuleVisitor implements PlatesDto.CommonRuleDto.Visitor<PlateCondition> {

        private final PlateRuleFactory factory;

        private CommonRuleVisitor(String plateId, ConfigProvider config) {
            this.factory = new PlateRuleFactory(plateId, config);
        }

        @Override
        public PlateCondition visit(PlatesDto.FrequencyRuleDto rule) {
            return mapSession(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.ConditionsRuleDto rule) {
            return mapConditions(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.CounterRuleDto rule) {
            return mapRange(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.SequenceRuleDto rule) {
            return mapSequence(rule);
        }

        @Override
        public PlateCondition visit(PlatesDto.DateRangeRuleDto rule) {
            return mapPair(rule);
        }

        public PlateCondition mapRange(PlatesDto.CounterRuleDto rangeRule) {
            return factory.createPlateRule(rangeRule.getMin(), rangeRule.getMax(), rangeRule.getAction(), rangeRule.getPeriod());
        }

        public PlateCondition mapPair(PlatesDto.DateRangeRuleDto pairRule) {
            return factory.createPairRule(pairRule.getFrom(), pairRule.getTo());
        }

        public PlateCondition mapSequence(PlatesDto.SequenceRuleDto sequenceRule) {
            return factory.createSequenceRule(
                    sequenceRule.getDays(), sequenceRule.getFrom(), sequenceRule.getTo()
            );
        }

        public PlateCondition mapConditions(PlatesDto.ConditionsRuleDto conditionsRule) {
            return factory.createConditionsRule(conditionsRule.getConditions());
        }

        public PlateCondition mapSession(PlatesDto.FrequencyRuleDto rule) {
            return factory.createSessionRule(rule.getMaxAppearCount(), rule.getMinTimeDistance(), rule.getCheckAppearCountInterval());
        }

    }

    /**
     * Builds PlateCondition objects; key is the plate id or the shared common key, and each
     * storage lookup gets it together with an action.
     */
    private static class PlateRuleFactory {

        private final ConfigProvider config;
        private final String key;

        PlateRuleFactory(String plateId, ConfigProvider config2) {
            key = plateId;
            config = config2;
        }

        /**
         * Fetches both storages for this key and action first, then converts the action with
         * toEvent, which throws on an unknown name, and builds the period counter; the session
         * storage is also passed to CounterRule directly.
         */
        PlateCondition createPlateRule(int min, int max, String action, String period) {
            final PlateStorage firstStorage = config.getPlateStorage(key, action);
            final PlateStorage secondStorage = config.getSessionPlateStorage(key, action);
            return new CounterRule(min, max, toEvent(action),
                    createCounterRule(period, firstStorage, secondStorage),
                    secondStorage);
        }

        /**
         * The from and to strings go to DateRangeRule unparsed.
         */
        PlateCondition createPairRule(String from, String to) {
            return new DateRangeRule(from, to);
        }

        /**
         * The days are wrapped in a SortedUniqueList before ShowDaysSequences.create receives them
         * with the from and to bounds.
         */
        PlateCondition createSequenceRule(Collection<Integer> days, int from, int to) {
            return new SequencePlateCondition(
                    ShowDaysSequences.create(new SortedUniqueList<>(days), from, to)
            );
        }

        /**
         * Events conditions use the same Condition type as the common conditions rule, so both
         * become a ConditionRule.
         */
        PlateCondition createEventsRule(List<PlatesDto.PlateDto.EventsRuleDto.ConditionDto> rules) {
            return new ConditionRule(toEventConditions(rules));
        }

        PlateCondition createConditionsRule(List<PlatesDto.ConditionsRuleDto.ConditionDto> rules) {
            return new ConditionRule(toConditions(rules));
        }

        /**
         * minTimeDistanceMillis is multiplied by 1000 before it reaches ShowFrequencyRule, so a
         * configured 60 arrives as 60000.
         */
        PlateCondition createSessionRule(int maxAppearCount, long minTimeDistanceMillis, int checkAppearCountInterval) {
            final ConfigurationStorage storage = config.getConfigurationStorage();
            return new ShowFrequencyRule(storage, maxAppearCount, minTimeDistanceMillis * 1000, checkAppearCountInterval);
        }

        /**
         * Copies the name, operator and value of each condition; toEventConditions below does the
         * same for the events rule DTO type.
         */
        private List<Condition> toConditions(List<FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto> conditionList) {
            List<Condition> result = new ArrayList<>();
            for (FeatureFlags.PlatesDto.ConditionsRuleDto.ConditionDto conditionDto : conditionList) {
                result.add(new Condition(conditionDto.getName(), conditionDto.getOperator(), conditionDto.getValue()));
            }
            return result;
        }

        private List<Condition> toEventConditions(List<PlatesDto.PlateDto.EventsRuleDto.ConditionDto> conditionList) {
            List<Condition> result = new ArrayList<>();
            for (PlatesDto.PlateDto.EventsRuleDto.ConditionDto conditionDto : conditionList) {
                result.add(new Condition(conditionDto.getName(), conditionDto.getOperator(), conditionDto.getValue()));
            }
            return result;
        }

        /**
         * Picks the counter by period name: "ever" and "version" read the primary plate storage,
         * "session" reads the session storage, and any other text is parsed as a month/day period
         * by parseDateRule.
         */
        private PlateCounter createCounterRule(String date, PlateStorage primaryStorage, PlateStorage secondaryStorage) {
            switch (date) {
                case "ever":
                    return new PlateCounter.EverCounter(primaryStorage);
                case "session":
                    return new PlateCounter.SessionCounter(secondaryStorage);
                case "version":
                    return new PlateCounter.VersionCounter(primaryStorage);
                default:
                    return parseDateRule(primaryStorage, date);
            }
        }

        // period in months and/or days, e.g. "1m", "10d" or "1m10d"
        private PlateCounter parseDateRule(PlateStorage primaryStorage, String date) {
            // The pattern has two groups, months then days; find() looks for the first match
            // anywhere in the string, and a string with no match throws IllegalStateException.
            final Pattern pattern = Pattern.compile("(?:(\\d+m)|(\\d+d)){1,2}");
            final Matcher matcher = pattern.matcher(date);
            if (!matcher.find() || matcher.groupCount() != 2) {
                throw new IllegalStateException("wrong date regex " + date);
            }
            // A missing part stays zero. For "1m10d", group 1 is "1m" and group 2 is "10d", giving
            // 1 month and 10 days, while "10d" alone leaves group 1 null and gives 0 months and 10
            // days.
            int months = 0;
            int days = 0;
            if (!TextUtils.isEmpty(matcher.group(1))) {
                months = Integer.parseInt(TextUtil.extractDigits(matcher.group(1)));
            }
            if (!TextUtils.isEmpty(matcher.group(2))) {
                days = Integer.parseInt(TextUtil.extractDigits(matcher.group(2)));
            }
            return new PlateCounter.DateCounter(primaryStorage, months, days);
        }

        /**
         * Matches the exact, case-sensitive action name; anything else, such as "Launch", throws
         * IllegalArgumentException and aborts createPlates.
         */
        private EventsAcceptor.Event toEvent(String action) {
            switch (action) {
                case "calendarDay":
                    return EventsAcceptor.Event.CALENDAR_DAY;
                case "usageDay":
                    return EventsAcceptor.Event.USAGE_DAY;
                case "launch":
                    return EventsAcceptor.Event.LAUNCH;
                case "impression":
                    return EventsAcceptor.Event.IMPRESSION;
                case "abandoned":
                    return EventsAcceptor.Event.ABANDONED;
                case "postponed":
                    return EventsAcceptor.Event.POSTPONED;
                case "action":
                    return EventsAcceptor.Event.ACTION;
                default:
                    throw new IllegalArgumentException("wrong action");
            }
        }
    }
}
