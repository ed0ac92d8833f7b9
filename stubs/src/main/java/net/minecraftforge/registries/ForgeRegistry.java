// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
// One store serves both the Forge view (IForgeRegistry) and the vanilla one (Registry); tags are plain sets.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Keeps entries in registration order with a reverse map from value to id, so both the Forge and
 * vanilla views read one store.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, DefaultedRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<V>, Set<V>> tags = new HashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    public <T extends V> T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The members of a tag, a plain set that data or a test fills. */
    public Set<V> tag(TagKey<V> tag) {
        return tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
    }

    public boolean isIn(V value, TagKey<V> tag) {
        return tags.getOrDefault(tag, Collections.emptySet()).contains(value);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation id) {
        V value = byId.get(id);
        return value == null && defaultKey != null ? byId.get(defaultKey) : value;
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public Optional<HolderSet.Named<V>> m_203431_(TagKey<V> tag) {
        Set<V> members = tags.get(tag);
        if (members == null) {
            return Optional.empty();
        }
        List<Holder<V>> holders = members.stream().map(this::holder).collect(Collectors.toList());
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    @Override
    public Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> id) {
        V value = byId.get(id.m_135782_());
        return value == null ? Optional.empty() : Optional.of(holder(value));
    }

    /**
     * Builds a new Holder.Reference on every call, so two lookups of one id give different
     * objects, unlike vanilla, whose registry keeps one cached reference per key.
     */
    private Holder.Reference<V> holder(V value) {
        return new Holder.Reference<>(ResourceKey.m_135785_(key, byValue.get(value)), value);
    }

    @Override
    public Set<ResourceKey<V>> m_214010_() {
        return byId.keySet().stream().map(id -> ResourceKey.m_135785_(key, id)).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    @Nullable
    public V m_7745_(@Nullable ResourceLocation id) {
        return id == null ? getValue(defaultKey) : getValue(id);
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return containsKey(id);
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(V value) {
        ResourceLocation id = getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public ResourceLocation m_122315_() {
        return defaultKey;
    }
}
