/*
 * Turns a list of key strings into a set of SoundKey values by looking each one up with
 * SoundKey.findByKey.
 */
package ru.pelraro.config.dto;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.config.Configuration;

public class SoundKeysMapper {

    public Set<Configuration.SoundKey> toSoundKeys(List<String> list) {
        // CollectionUtils.collect keeps one output per input; the HashSet then drops duplicates,
        // so repeated keys give a single entry.
        Collection<Configuration.SoundKey> result = CollectionUtils.collect(list, new Transformer<String, Configuration.SoundKey>() {
            @Override
            public Configuration.SoundKey transform(String input) {
                return findSoundKey(input);
            }

            public Configuration.SoundKey findSoundKey(String soundKey) {
                return Configuration.SoundKey.findByKey(soundKey);
            }

        });
        return new HashSet<>(result);
    }
}
