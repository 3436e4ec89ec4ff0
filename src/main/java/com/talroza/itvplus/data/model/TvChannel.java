/*
 * A channel as Gson reads it, made Parcelable so that a whole list of channels can travel in an
 * Intent to the player screen. writeToParcel and CREATOR must write and read the same fields in
 * the same order: id, name, images, streams, then countries. Changing one without the other shifts
 * every later field. The two lists go through writeList and readList, which carry each Stream and
 * Countries entry as a Serializable value.
 */
package com.talroza.itvplus.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A channel with its servers and countries; parcelled whole, as the player screen gets it. */
public class TvChannel implements Parcelable {
    int id;
    String name;
    String images;
    List<Stream> streams;
    List<Countries> countries;

    public static final Creator<TvChannel> CREATOR = new Creator<TvChannel>() {
        @Override
        public TvChannel createFromParcel(Parcel in) {
            TvChannel channel = new TvChannel();
            channel.id = in.readInt();
            channel.name = in.readString();
            channel.images = in.readString();
            // Each list is created before readList because readList adds to an existing list
            // rather than returning a new one.
            channel.streams = new ArrayList<>();
            // The model's class loader is passed so that the Stream entries can be resolved as
            // they are read back.
            in.readList(channel.streams, Stream.class.getClassLoader());
            channel.countries = new ArrayList<>();
            in.readList(channel.countries, Countries.class.getClassLoader());
            return channel;
        }

        @Override
        public TvChannel[] newArray(int size) {
            return new TvChannel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImages() {
        return images;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public List<Countries> getCountries() {
        return countries;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(images);
        dest.writeList(streams);
        dest.writeList(countries);
    }
}
