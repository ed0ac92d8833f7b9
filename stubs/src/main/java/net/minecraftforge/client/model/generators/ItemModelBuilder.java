// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

/** An item model; besides parent and textures it may hold overrides (predicates picking another model). */
public class ItemModelBuilder extends ModelBuilder<ItemModelBuilder> {
    protected final List<ItemModelBuilder.OverrideBuilder> overrides = new ArrayList<>();

    public ItemModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
        super(outputLocation, existingFileHelper);
    }

    /** Starts a new override; end() returns to this builder. */
    public ItemModelBuilder.OverrideBuilder override() {
        ItemModelBuilder.OverrideBuilder override = new ItemModelBuilder.OverrideBuilder();
        overrides.add(override);
        return override;
    }

    @Override
    public JsonObject toJson() {
        JsonObject root = super.toJson();
        if (!overrides.isEmpty()) {
            JsonArray overridesJson = new JsonArray();
            for (ItemModelBuilder.OverrideBuilder override : overrides) {
                overridesJson.add(override.toJson());
            }
            root.add("overrides", overridesJson);
        }
        return root;
    }

    public class OverrideBuilder {
        @Nullable
        private ModelFile model;
        private final Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();

        public ItemModelBuilder.OverrideBuilder model(ModelFile model) {
            this.model = model;
            return this;
        }

        public ItemModelBuilder.OverrideBuilder predicate(ResourceLocation key, float value) {
            predicates.put(key, value);
            return this;
        }

        public ItemModelBuilder end() {
            return ItemModelBuilder.this;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            JsonObject predicatesJson = new JsonObject();
            predicates.forEach((key, value) -> predicatesJson.addProperty(key.toString(), value));
            json.add("predicate", predicatesJson);
            if (model != null) {
                json.addProperty("model", model.getLocation().toString());
            }
            return json;
        }
    }
}
