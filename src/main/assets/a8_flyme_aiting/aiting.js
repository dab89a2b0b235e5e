/*
 * 虾米 / 爱听 在线音乐页面。页面通过 Lifekit 桥请求数据, Java 端取到数据后调用
 * A8_flyme_aiting.<模块>.<函数>(Lifekit.sendXxx()) 把 JSON 文本交给页面显示。
 * 页面之间用链接跳转, 由 XiamiFragment 打开新的 A8CollectDetailActivity。
 */
var A8_flyme_aiting = (function () {
    var PAGE_SIZE = 20;

    function param(name) {
        var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
        return m ? decodeURIComponent(m[1]) : null;
    }

    function parse(text) {
        if (text === null || text === undefined || text === '') {
            return {};
        }
        try {
            return typeof text === 'string' ? JSON.parse(text) : text;
        } catch (e) {
            return {};
        }
    }

    function esc(s) {
        return String(s === null || s === undefined ? '' : s).replace(/[&<>"]/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
        });
    }

    function link(page, args) {
        var query = [];
        for (var k in args) {
            query.push(k + '=' + encodeURIComponent(args[k]));
        }
        return page + '?' + query.join('&');
    }

    function section(id, title, rows) {
        var box = document.getElementById(id);
        if (!box) {
            box = document.createElement('div');
            box.id = id;
            document.getElementById('content').appendChild(box);
        }
        box.innerHTML = (title ? '<h3>' + esc(title) + '</h3>' : '') + rows.join('');
        return box;
    }

    function row(href, title, sub, attrs) {
        var inner = '<span class="t">' + esc(title) + '</span><span class="s">' + esc(sub) + '</span>';
        return href ? '<a class="row" href="' + href + '">' + inner + '</a>'
            : '<div class="row" ' + (attrs || '') + '>' + inner + '</div>';
    }

    // 虾米的条目: 单曲页可以播放, 专辑和精选集显示详情, 艺人有自己的页面
    function xiamiLink(type, id, title) {
        if (type === 'song') {
            return link('play.html', {type: 'song', id: id, title: title});
        }
        return type === 'artist' ? link('artist.html', {source: 'xiami', id: id, title: title})
            : link('play.html', {banner: type, id: id, title: title});
    }

    // 虾米的条目: 单曲、专辑、精选集、艺人、电台、排行榜
    function xiamiRows(data) {
        var rows = [];
        (data.songs || []).forEach(function (s) {
            rows.push(row(xiamiLink('song', s.song_id, s.song_name), s.song_name, s.artist_name));
        });
        (data.albums || []).forEach(function (a) {
            rows.push(row(xiamiLink('album', a.album_id, a.album_name), a.album_name, a.artist_name));
        });
        (data.collects || []).forEach(function (c) {
            rows.push(row(xiamiLink('collect', c.list_id, c.collect_name), c.collect_name, c.user_name));
        });
        (data.artists || []).forEach(function (a) {
            rows.push(row(xiamiLink('artist', a.artist_id, a.artist_name), a.artist_name, ''));
        });
        (data.radios || []).forEach(function (r) {
            rows.push(row(link('play.html', {type: 'radio', id: r.radio_id, title: r.radio_name, openAddToPlayList: 1}), r.radio_name, ''));
        });
        (data.ranks || []).forEach(function (r) {
            rows.push(row(link('play.html', {type: 'rank', id: r.rank_id, title: r.title}), r.title, ''));
        });
        return rows;
    }

    // 可播放的歌单(PlayList: trackList), 点击一首即从这一首开始在音箱上播放整个列表
    function trackRows(list) {
        return (list.trackList || []).map(function (t, i) {
            return row(null, t.trackTitle, t.artistName, 'onclick="A8_flyme_aiting.play.play(' + i + ')"');
        });
    }

    var home = {
        init: function () {
            section('nav', null, [
                row(link('lists.html', {type: 'collects', title: '精选集'}), '精选集', ''),
                row(link('lists.html', {title: '电台', type: 'radio', id: 2901}), '电台', ''),
                row(link('lists.html', {type: 'rank', title: '排行榜'}), '排行榜', ''),
                row(link('search.html', {title: 'search'}), '搜索', '')]);
            Lifekit.requestHomeTabData();
            Lifekit.requestCollectsData();
        },
        // 首页数据(banner/recommendSongs/newAlbumsData) 或 精选集数据(recommendCollects/recommendCollectsTag)
        loadPage: function (text) {
            var data = parse(text);
            if (data.banner) {
                section('banner', '推荐', (data.banner || []).map(function (b) {
                    return row(xiamiLink(b.type, b.id, b.title), b.title, '');
                }));
            }
            if (data.recommendSongs) {
                section('songs', '每日推荐', xiamiRows({songs: data.recommendSongs.songs}).concat(
                    row(link('lists.html', {type: 'songs', title: '每日推荐'}), '更多', '')));
            }
            if (data.newAlbumsData) {
                section('albums', '新碟上架', xiamiRows({albums: data.newAlbumsData.albums}).concat(
                    row(link('lists.html', {type: 'albums', title: '新碟上架'}), '更多', '')));
            }
            if (data.recommendCollects) {
                section('collects', '精选集', xiamiRows({collects: data.recommendCollects.collects}));
            }
            if (data.recommendCollectsTag) {
                lists.loadCollectsRecommendTagPage(data.recommendCollectsTag);
            }
        }
    };

    var lists = {
        page: 1,
        init: function () {
            var type = param('type');
            if (type === 'songs') {
                Lifekit.requestAllRecommendSongs(PAGE_SIZE, 1);
            } else if (type === 'albums') {
                Lifekit.requestAllNewAlbums(PAGE_SIZE, 1);
            } else if (type === 'collects') {
                Lifekit.showCategoryView(true);
                Lifekit.requestCollectsRecommendData(PAGE_SIZE, 1);
                Lifekit.requestCollectsRecommendTagData();
            } else if (type === 'tag') {
                Lifekit.requestCollectsDataByType(param('key'), PAGE_SIZE, 1);
            } else if (type === 'radio') {
                Lifekit.requestRadioCategoryData();
                Lifekit.requestRadioListData(Number(param('id')), PAGE_SIZE, 1);
            } else if (type === 'rank') {
                Lifekit.requestRankTypeListData(0, PAGE_SIZE, 1);
            }
        },
        loadPage: function (text) {
            section('list', null, xiamiRows(parse(text)));
        },
        loadRadioCategoryPage: function (text) {
            section('chooser', null, (parse(text).categories || []).map(function (c) {
                return row(null, c.category_name, '', 'onclick="Lifekit.requestRadioListData(' + Number(c.category_id) + ',' + PAGE_SIZE + ',1)"');
            }));
        },
        loadCollectsRecommendTagPage: function (text) {
            section('chooser', null, (parse(text).tags || []).map(function (tag) {
                return row(null, tag, '', 'onclick="A8_flyme_aiting.lists.chooseTag(this.firstChild.textContent)"');
            }));
        },
        chooseTag: function (tag) {
            Lifekit.requestCollectsDataByType(tag, PAGE_SIZE, 1);
            Lifekit.closeCategoryView();
        },
        toggleBtnChoose: function (state) {
            var chooser = document.getElementById('chooser');
            if (chooser) {
                chooser.style.display = state === 'open' ? 'block' : 'none';
            }
        }
    };

    var play = {
        data: {},
        init: function () {
            var id = param('id'), type = param('type'), banner = param('banner');
            Lifekit.changeTitleColor('white');
            if (banner) {
                Lifekit.requestClickBannerData(banner, Number(id));
            } else if (type === 'collect') {
                Lifekit.requestCollectDetailData(id, 1, PAGE_SIZE);
            } else if (type === 'album') {
                Lifekit.requestAlbumDetailData(id, 1, PAGE_SIZE);
            } else if (type === 'song') {
                Lifekit.requestOnlineSongDetail(id);
            } else if (type === 'radio') {
                Lifekit.requestRadioSongs(id, 1, PAGE_SIZE);
            } else if (type === 'rank') {
                Lifekit.requestRankTypeSongsData(id, 1, PAGE_SIZE);
            }
        },
        // 播放列表(trackList)、虾米详情(songs)或单曲详情(song_name)
        loadPage: function (text) {
            var data = parse(text);
            play.data = data;
            if (data.song_name) {
                section('list', data.album_name, [row(null, data.song_name, data.artist_name,
                    'onclick="A8_flyme_aiting.play.play(0)"')]);
            } else if (data.trackList) {
                section('list', data.albumName, trackRows(data));
            } else {
                section('list', data.collect_name || data.album_name || data.artist_name, xiamiRows(data));
            }
        },
        play: function (index) {
            Lifekit.playCollect(Number(play.data.albumId) || 0, index);
        }
    };

    var artist = {
        init: function () {
            var id = param('id');
            Lifekit.changeTitleColor('white');
            if (param('source') === 'xiami') {
                Lifekit.requestAllArtistData(id);
            } else {
                Lifekit.requestArtistDetail(id);
                Lifekit.requestArtistHotSongsDetail(id, 1, PAGE_SIZE);
                Lifekit.requestArtistAlbumDetail(id, 1, PAGE_SIZE);
            }
        },
        // 虾米艺人: detail + hotSongs(PlayList) + albums
        loadPage: function (text) {
            var data = parse(text);
            if (data.detail) {
                section('detail', data.detail.artist_name, [row(null, data.detail.description, '')]);
            }
            play.data = data.hotSongs || {};
            section('list', '热门歌曲', trackRows(play.data));
            section('albums', '专辑', xiamiRows(data.albums || {}));
        },
        saveDetail: function (text) {
            var v = parse(text).value || {};
            section('detail', v.name, [row(null, v.description, v.songNum + ' 首 / ' + v.albumNum + ' 张专辑')]);
        },
        saveSongs: function (text) {
            play.data = {trackList: (parse(text).value || []).map(function (s) {
                return {trackTitle: s.name, artistName: s.singerName};
            })};
            section('list', '热门歌曲', trackRows(play.data));
        },
        saveAlbums: function (text) {
            section('albums', '专辑', (parse(text).value || []).map(function (a) {
                return row(link('play.html', {type: 'album', id: a.id, title: a.name, openAddToPlayList: 1}), a.name, a.publishDate);
            }));
        }
    };

    // 爱听搜索结果: value.results[].songContent/albumContent/singerContent/songListContent。
    // 单曲搜索的结果接在 Java 端播放列表的后面, 所以第 i 首的下标是 first + i
    function aitingRows(data, type, first) {
        var results = (data.value && data.value.results) || [];
        return results.map(function (r, i) {
            if (type === 'album') {
                var a = r.albumContent;
                return row(link('play.html', {type: 'album', id: a.id, title: a.name, openAddToPlayList: 1}), a.name, a.singerName);
            } else if (type === 'collect') {
                var c = r.songListContent;
                return row(link('play.html', {type: 'collect', id: c.songListId, title: c.name, openAddToPlayList: 1}), c.name, c.nickName);
            } else if (type === 'artist') {
                var s = r.singerContent;
                return row(link('artist.html', {id: s.id, title: s.name}), s.name, s.songCount + ' 首');
            }
            return row(null, r.songContent.name, r.songContent.singerName, 'onclick="Lifekit.playCollect(-1,' + (first + i) + ')"');
        });
    }

    function show(id, visible) {
        var box = document.getElementById(id);
        if (box) {
            box.style.display = visible ? 'block' : 'none';
        }
    }

    var search = {
        active: false,
        keyword: '',
        type: 'song',
        page: 1,
        // Java 端播放列表里已有的歌曲数
        tracks: 0,
        init: function () {
            search.active = true;
            Lifekit.requestHotWordsData();
        },
        saveSearchHot: function (text) {
            section('hot', '热门搜索', (parse(text).value || []).map(function (word) {
                return row(null, word, '', 'onclick="A8_flyme_aiting.search.byType(this.firstChild.textContent,\'song\')"');
            }));
            search.toggleView('hotWord');
        },
        // 回到热词时播放列表也被清空(A8CollectDetailActivity 的取消按钮)
        toggleView: function (view) {
            show('hot', view === 'hotWord');
            show('list', view !== 'hotWord');
            show('more', view !== 'hotWord');
            if (view === 'hotWord') {
                search.tracks = 0;
            }
        },
        // 搜索框: 虾米综合搜索; 空的关键词不发请求
        startSearch: function (keyword) {
            keyword = String(keyword == null ? '' : keyword).replace(/^\s+|\s+$/g, '');
            if (!keyword) {
                return;
            }
            search.keyword = keyword;
            Lifekit.requestSearchSummeryData(keyword);
        },
        byType: function (keyword, type) {
            search.keyword = keyword;
            search.type = type;
            search.page = 1;
            Lifekit.requestSearchData(keyword, 1, PAGE_SIZE, type);
        },
        more: function () {
            search.page++;
            var fn = {song: 'requestSearchSongsData', album: 'requestSearchAlbumsData',
                collect: 'requestSearchCollectsData', artist: 'requestSearchArtistsData'}[search.type];
            Lifekit[fn](search.keyword, search.page, PAGE_SIZE);
        },
        // 综合结果(无 type: 虾米 search.all) 或某一类的一页(爱听)
        loadSearchResult: function (text, type) {
            var data = parse(text);
            if (!type) {
                var tabs = ['song', 'album', 'collect', 'artist'].map(function (t) {
                    return row(null, {song: '单曲', album: '专辑', collect: '歌单', artist: '歌手'}[t], '',
                        'onclick="A8_flyme_aiting.search.byType(A8_flyme_aiting.search.keyword,\'' + t + '\')"');
                });
                search.tracks = ((data.songs || {}).trackList || []).length;
                section('list', null, tabs.concat(trackRows(data.songs || {}),
                    xiamiRows({albums: data.albums, collects: data.collects, artists: data.artists})));
                section('more', null, []);
            } else {
                var rows = aitingRows(data, type, search.tracks);
                if (type === 'song') {
                    search.tracks += rows.length;
                }
                if (search.page > 1) {
                    document.getElementById('list').insertAdjacentHTML('beforeend', rows.join(''));
                } else {
                    section('list', null, rows);
                }
                section('more', null, data.value && data.value.isMore
                    ? [row(null, '更多', '', 'onclick="A8_flyme_aiting.search.more()"')] : []);
            }
            search.toggleView('result');
        },
        // 按标签取的精选集, 只在搜索页上接在结果后面
        loadPaginationData: function (text) {
            if (search.active) {
                document.getElementById('list').insertAdjacentHTML('beforeend', xiamiRows(parse(text)).join(''));
            }
        }
    };

    var util = {
        updateFlymeSongActive: function (text) {
            var active = parse(text), rows = document.querySelectorAll('#list .row');
            for (var i = 0; i < rows.length; i++) {
                rows[i].className = i === Number(active.index) ? 'row active' : 'row';
            }
        }
    };

    return {home: home, lists: lists, play: play, artist: artist, search: search, util: util};
})();
